/*
 * Carries one cell's value, together with the page, row and column it came from, to the cell
 * verifier rules under the HTE_CELL_VERIFY type. The page and row are fixed at construction. The
 * value and column have setters, so a handler can replace them on the same event.
 */
package so.hte.event;

import so.hte.C_HTE;
import so.hte.RestrictedDataPage;
import so.kernel.core.KernelEvent;

/**
 * Asks the cell verifier rules to check one cell of a page. It belongs to no document.
 */
public class CellVerifierEvent extends KernelEvent {
    private static final long serialVersionUID = -3183376584112246326L;

    private Object value;
    private final RestrictedDataPage page;
    private final int row;
    private int column;

    public CellVerifierEvent(Object value, RestrictedDataPage page, int row, int column) {
        super(null, C_HTE.HTE_CELL_VERIFY);
        this.value = value;
        this.page = page;
        this.row = row;
        this.column = column;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public RestrictedDataPage getPage() {
        return page;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
