/*
 * A between restriction whose two bounds are fixed at construction and exposed as internal
 * parameters 0 and 1.
 */
package so.hte;

import so.kernel.Util;

/**
 * Restriction between two values.
  */
public class CR_Between extends PredefinedColumnRestriction {
    private static final long serialVersionUID = -3171116584111546325L;

    private Comparable restrict1;
    private Comparable restrict2;
    
    public CR_Between(Comparable obj1, Comparable obj2) {
        restrict1 = obj1;
        restrict2 = obj2;
    }

    @Override
    public boolean matches(Object obj) {
        if (!(obj instanceof Comparable))
            return false;

        // The range is inclusive at both ends. For example, between 1 and 3, the values 1, 2 and 3
        // match and 4 does not.
        if (restrict1.compareTo(obj) > 0)
            return false;
        if (restrict2.compareTo(obj) < 0)
            return false;
        return true;
    }

    @Override
    public String getWhereStatement() {
        return "@@<##0 and @@>##1";
    }

    @Override
    public int getInternalParameterNumber() {
        return 2;
    }

    @Override
    public Object getInternalParameter(int i) {
        Util._assert(i < 2);
        // Index 0 returns the lower bound. Any other index that passes the assertion returns the
        // upper bound.
        return i == 0 ? restrict1 : restrict2;
    }

    @Override
    public String getToString() {
        return "in ("+restrict1+","+restrict2+")";
    }
}
