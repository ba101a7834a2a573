/*
 * An equality restriction holding a fixed value, exposed as internal parameter 0.
 */
package so.hte;

import so.kernel.Util;

/**
 * Predefined equal restriction.
  */
public class CR_Equal extends PredefinedColumnRestriction {
    private static final long serialVersionUID = -3187276584111546325L;

    private Object restrict;

    public CR_Equal(Object obj) {
        restrict = obj;
    }

    @Override
    public boolean matches(Object obj) {
        // The stored value's equals decides the match, so the column value needs no Comparable
        // check here.
        return restrict.equals(obj);
    }

    @Override
    public String getWhereStatement() {
        return "@@=##0";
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
        // Renders as "=" plus the value, for example "=7".
        return "="+getInternalParameter(0);
    }
}
