/*
 * Turns a kernel event into a cell check: execute unpacks the event's value, page, row and column
 * and passes them to the subclass's verify.
 */
package so.hte;

import so.hte.event.CellVerifierEvent;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;

public abstract class CellVerifierRule implements RuleInterface {

    public void execute(KernelEvent e) {
        // Any other event type throws ClassCastException here.
        CellVerifierEvent cve = (CellVerifierEvent)e;
        verify(cve.getValue(), cve.getPage(), cve.getRow(), cve.getColumn());
    }

    public abstract void verify(Object value, RestrictedDataPage page, int row, int column);
}
