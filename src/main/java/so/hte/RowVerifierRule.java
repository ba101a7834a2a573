package so.hte;

import so.hte.event.RowVerifierEvent;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;

/**
 * Row verifier rule.
 */
public abstract class RowVerifierRule implements RuleInterface {

    /**
     * Verify the row.
     * @param   page    Whole data container.
     * @param   row     Row in the container.
     */
    abstract public void verify( RestrictedDataPage page, int row );

    /* Simple rule wrapper. */
    public void execute(KernelEvent e) {
        // Any event other than a RowVerifierEvent fails here with ClassCastException.
        RowVerifierEvent rve = (RowVerifierEvent)e;
        verify( rve.getPage(), rve.getRow() );
    }
}
