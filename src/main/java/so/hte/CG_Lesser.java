/*
 * A strictly-lesser restriction whose threshold is external parameter 0, checked after the
 * additional predefined restriction.
 */
package so.hte;

/**
 * Changeable lesser restriction.
  */
public class CG_Lesser extends ChangeableColumnRestriction {
    private static final long serialVersionUID = -3183376574541546325L;

    public CG_Lesser(String name) {
        super(name);
    }

    @Override
    public boolean matches(Object obj) {
        if (!super.matches(obj))
            return false;
        if (!(obj instanceof Comparable)) return false;

        Comparable restrict = (Comparable)getExternalParameter(0);
        // An unset (null) parameter just fails to match.
        if (restrict == null) return false;
        // Passes when the threshold is above obj. For example, with a threshold of 5, a value of 4
        // passes and 5 fails because compareTo gives 0.
        return restrict.compareTo(obj) > 0;
    }

    @Override
    public String getWhereStatement() {
        return "@@<&&0";
    }

    @Override
    public int getExternalParameterNumber() {
        return 1;
    }

    @Override
    public String getToString() {
        return "<?";
    }
}
