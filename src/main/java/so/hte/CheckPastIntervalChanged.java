/*
 * Warns when an updated row moves a start that already lay in the past, or sets an end that lies
 * in the past. Each warning is placed just past the row's data columns.
 */
package so.hte;

import java.util.Date;

import so.i18n.IntlObj;

/**
 * Check the past intervals from changes.
  */
public class CheckPastIntervalChanged extends RowVerifierRule {

    @Override
    public void verify(RestrictedDataPage page, int row) {
        TableRow r = page.get(row);
        if (r.getChangeStatus() != TableRow.State.ROW_UPDATED)
            return;

        Date originalStart = r.getOriginalStartTime();
        Date originalEnd = r.getOriginalEndTime();
        Date start = r.getStartTime();
        Date end = r.getEndTime();

        // Checks the original start: for example, a start that was yesterday and is now today
        // gives a warning.
        if (originalStart != null && originalStart.getTime() < System.currentTimeMillis()) {
            if (!originalStart.equals(start)) {
                // Index r.size() is the first slot after the data columns and is used for the
                // start warning.
                page.getErrorContainer().setWarning(row, r.size(), lng("Can't change start interval from the past!"));
            }
        }
        
        // Checks the new end: for example, an end moved from tomorrow to yesterday gives a warning
        // at r.size()+1.
        if (end != null && end.getTime() < System.currentTimeMillis()) {
            if (!end.equals(originalEnd)) {
                page.getErrorContainer().setWarning(row, r.size()+1, lng("Can't change end interval into the past!"));
            }
        }
    }

    private String lng(String message) {
        return IntlObj.createMessage("hte", message);
    }
}
