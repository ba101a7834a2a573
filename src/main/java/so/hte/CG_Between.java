/*
 * A between restriction whose two bounds are set from outside as external parameters 0 and 1. It
 * matches only when the additional predefined restriction also matches.
 */
package so.hte;

import java.security.InvalidParameterException;

import so.i18n.IntlObj;

/**
 * Changeable between restriction.
  */
public class CG_Between extends ChangeableColumnRestriction {
    private static final long serialVersionUID = -7583376584111541325L;

    public CG_Between(String name) {
        super(name);
    }

    @Override
    public boolean matches(Object obj) {
        if (!super.matches(obj))
            return false;

        if (!(obj instanceof Comparable))
            return false;

        // Parameter 0 is the lower bound and parameter 1 the upper; an unset one comes back null
        // and nothing matches.
        Comparable restrict1 = (Comparable)getExternalParameter(0);
        Comparable restrict2 = (Comparable)getExternalParameter(1);
        if (restrict1 == null || restrict2 == null)
            return false;

        // Both bounds are inclusive. For example, with bounds 10 and 20, a value of 10 passes both
        // checks and a value of 21 fails because 20.compareTo(21) < 0.
        if (restrict1.compareTo(obj) > 0)
            return false;
        if (restrict2.compareTo(obj) < 0)
            return false;
        return true;
    }

    @Override
    public String getWhereStatement() {
        return "@@<&&0 and @@>&&1";
    }

    @Override
    public int getExternalParameterNumber() {
        return 2;
    }

    /**
     * Supplies the label for each bound: index 0 is "From:", index 1 is "To:". Any other index
     * throws.
     */
    public IntlObj getExternalParameterName(int i) {
        if (i == 0)
            return new IntlObj("hte", "From:");
        else if (i == 1)
            return new IntlObj("hte", "To:");

        throw new InvalidParameterException("The external parameters are only "+getExternalParameterNumber()+", "+i+"-th used!");
    }

    @Override
    public String getToString() {
        return "in(?,?)";
    }
}
