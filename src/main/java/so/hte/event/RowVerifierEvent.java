package so.hte.event;

import so.hte.C_HTE;
import so.hte.RestrictedDataPage;
import so.kernel.core.KernelEvent;

/**
 * Asks the row verifier rules to check one row of a page. It belongs to no document.
 */
public class RowVerifierEvent extends KernelEvent {
    private static final long serialVersionUID = -3183376584112346326L;

    private final RestrictedDataPage page;
    private final int row;

    public RowVerifierEvent(RestrictedDataPage page, int row) {
        super(null, C_HTE.HTE_ROW_VERIFY);
        this.page = page;
        this.row = row;
    }

    public RestrictedDataPage getPage() {
        return page;
    }

    public int getRow() {
        return row;
    }
}
