package so.hte;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import so.kernel.core.Document;

/**
 * Base time restriction class.
 *
 */
public abstract class TimeRestriction extends AbstractRestriction {
    private static final long serialVersionUID = -3183376584113346325L;
    /**
     * Written as the first value of the stream; reading skips it without checking.
     */
    private static int TIME_RESTRICTION_CLASS_VERSION = 1;

    /**
     * Public constructor.
     * @param doc Host document.
     */
    public TimeRestriction( Document doc ) {
        super( doc );
    }

    /**
     * Get parameters count for the restriction condition statement.
     * @return Parameters count.
     */
    public abstract int getParamCount();

    /**
     * Get i'th parameter for the restriction conditions.
     * @param   i index of the parameter.
     * @return  Parameter value.
     */
    public abstract Date getParam( int i );

    /**
     * Get where statement to limit the result set.
     * @param startDate Start date column name
     * @param endDate End date column name
     * @return  Restriction where statement.
     */
    public abstract String getWhereStatement( String startDate, String endDate );
    
    /**
     * Checks if the restriction matches to the supplied row of data.
     * @param   row Row to verify against the restriction.
     * @return  True if the row matches to the restriction.
     */
    public boolean matches (TableRow row) {
        // Without an attached data restriction every row matches. Subclasses add their own time
        // check after this.
        if (attachedDataRestriction != null)
        if (!attachedDataRestriction.matches(row))
        	return false;

        return true;
    }
    
    /**
     * Get attached data restriction.
     * @return  Attached data restriction or NULL.
     */
    public DataRestriction getAttachedDataRestriction () {
        return attachedDataRestriction;
    }
    
    /**
     * Set attached restriction.
     * @param restriction   Attached restriction or NULL to reset current restriction.
     */
    public void setAttachedDataRestriction ( DataRestriction restriction ) {
        attachedDataRestriction = restriction;
    }

    /* Restriction attached to the model. */
    private DataRestriction attachedDataRestriction;

    /* Object stream processing methods. */
	public void writeExternal( ObjectOutput out ) throws IOException {
		// Subclasses that write more data call this first, so the order matches readExternal.
		out.writeInt( TIME_RESTRICTION_CLASS_VERSION );
        out.writeObject( attachedDataRestriction );
	}
	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
	    in.readInt(); // Skip version.
        attachedDataRestriction = (DataRestriction)in.readObject();
	}
	/**
	 * Used when loading preferences. An existing attached restriction is kept and updated from the
	 * one read, rather than replaced.
	 */
	public void readExternalFromPreferences( ObjectInput in ) throws IOException, ClassNotFoundException {
	    in.readInt(); // Skip version.
	    
	    // Do not delete attachedDataRestriction here - keep it if exists.
        DataRestriction newRestriction = (DataRestriction)in.readObject();
        if (attachedDataRestriction == null)
            attachedDataRestriction = newRestriction;
        else
            attachedDataRestriction.readExternalFromPreferences( newRestriction );
	}
}
