/*
 * A strictly-lesser restriction with a fixed threshold, exposed as internal parameter 0.
 */
package so.hte;

import so.kernel.Util;

/**
 * Predefined lesser restriction.
  */
public class CR_Lesser extends PredefinedColumnRestriction {
    private static final long serialVersionUID = 3183376574111546325L;

    private Comparable restrict;

    public CR_Lesser(Comparable obj) {
        restrict = obj;
    }

    @Override
    public boolean matches(Object obj) {
        if (!(obj instanceof Comparable)) return false;
        // Passes only when the threshold is above obj. For example, with a threshold of 10, a
        // value of 9 matches and 10 does not.
        return restrict.compareTo(obj) > 0;
    }

    @Override
    public String getWhereStatement() {
        return "@@<##0";
    }

    @Override
    public int getInternalParameterNumber() {
        return 1;
    }

    @Override
    public Object getInternalParameter(int i) {
        Util._assert(i == 0);
        return restrict;
    }

    @Override
    public String getToString() {
        // Renders as "<" plus the threshold, for example "<10".
        return "<"+getInternalParameter(0);
    }
}
