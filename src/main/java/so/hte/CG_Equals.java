/*
 * An equality restriction whose value comes from external parameter 0, checked after the
 * additional predefined restriction.
 */
package so.hte;

/**
 * Changeable equals restriction.
  */
public class CG_Equals extends ChangeableColumnRestriction {
    private static final long serialVersionUID = -3183336574441546325L;

    public CG_Equals(String name) {
        super(name);
    }

    @Override
    public boolean matches(Object obj) {
        if (!super.matches(obj))
            return false;
        if (!(obj instanceof Comparable)) return false;
        Object restrict = getExternalParameter(0);
        // obj is non-null here, so an unset parameter (null) gives false by the equals contract.
        return obj.equals(restrict);
    }

    @Override
    public String getWhereStatement() {
        return "@@=&&0";
    }

    @Override
    public int getExternalParameterNumber() {
        return 1;
    }

    @Override
    public String getToString() {
        return "=?";
    }
}
