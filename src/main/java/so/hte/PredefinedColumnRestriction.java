package so.hte;

/**
 * Рестрикция, предопределенная по таблице и колонке.
 */
abstract public class PredefinedColumnRestriction extends ColumnRestriction {

    /** Integer for serialization and deserialization.*/
	private static final long serialVersionUID = 3171116584111546325L;
	
    /**
     * @see so.hte.ColumnRestriction#getExternalParameterNumber()
     */
    @Override
    public final int getExternalParameterNumber()
    {
        return 0;
    }

    /**
     * There are no external parameters, so every index is out of range and this always throws.
     */
    public final int getExternalParameterType(int i)
    {
        throw new ArrayIndexOutOfBoundsException("This criteria has zero external parameters");
    }

    

}
