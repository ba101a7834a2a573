/*
 * Warns, cell by cell, when an updated row that starts before now has values differing from its
 * originals. Rows that are not updated, or that have no start time, are skipped.
 */
package so.hte;

import so.i18n.IntlObj;

/**
 * Checks that no updates to already tooked place data are introduced.
  */
public class CheckPastDataChanged extends RowVerifierRule {

    @Override
    public void verify(RestrictedDataPage page, int row) {
        TableRow r = page.get(row);
        if (r.getChangeStatus() != TableRow.State.ROW_UPDATED)
            return;
        if (r.getStartTime() == null)
            return;

        // Only rows whose start time is earlier than now are checked.
        if (r.getStartTime().getTime() < System.currentTimeMillis()) {
            // find the columns that are updated.
            for (int i = 0; i < r.size(); i++) {
                // Each changed column gets its own warning at that row and column.
                if (!eq(r.get(i), r.getOriginal(i))) {
                    page.getErrorContainer().setWarning(row, i, IntlObj.createMessage("hte", "Manipulating a data from the past is not very good idea!."));
                }
            }
        }
    }

    /**
     * Nulls equal only nulls. Numbers compare by double value, so an Integer 3 and a Double 3.0
     * count as unchanged.
     */
    private boolean eq(Object o1, Object o2) {
        if (o1 == null)
            return o2 == null;
        if (o1 instanceof Number && o2 instanceof Number) {
            double value1 = ((Number) o1).doubleValue();
            double value2 = ((Number) o2).doubleValue();
            return value1 == value2;
        }
        return o1.equals(o2);
    }
}
