/*
 * Tests the error container of a plain page with one row. It keeps errors and warnings per cell,
 * with separate methods for the start and end date cells. It tells message-status listeners the
 * new status each time a message is added or removed. Lookups work by row index or by row object.
 */
package so.hte;

import static org.junit.jupiter.api.Assertions.*;
import static so.hte.HteDoc.days;
import static so.hte.HteDoc.row;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ErrorContainerTest {
    private final DataPage page = new DataPage();
    private final ErrorContainer ec = page.getErrorContainer();
    private final List<Integer> statuses = new ArrayList<Integer>();
    private TableRow first;

    @BeforeEach
    void setUp() {
        first = row("A", "x", days(-1), null);
        page.add(first);
        ec.addMessageStatusListener(evt -> statuses.add(evt.getMessageStatus()));
    }

    @Test
    void keepsErrorsAndWarningsPerCellAndReportsStatus() {
        assertFalse(ec.hasMessage());
        ec.setError(0, 1, "bad");
        ec.setError(0, 1, "worse");
        ec.setWarning(0, 0, "odd");
        ec.setWarning(0, 1, "ignored on a cell with a message");
        ec.setStartDateError(0, "early");
        ec.setEndDateWarning(0, "late");
        // Six calls give only four events. A second error on the same cell is ignored, and so is a
        // warning on a cell that already has a message. Errors report status 4 and warnings status
        // 3.
        assertEquals(List.of(4, 3, 4, 3), statuses);

        assertTrue(ec.hasMessage() && ec.hasError() && ec.hasWarning());
        assertTrue(ec.hasError(0, 1));
        assertTrue(ec.hasError(first, 2));
        assertTrue(ec.hasWarning(first, 3));
        assertFalse(ec.hasWarning(0, 1));
        assertTrue(ec.hasMessage(first, 0));
        assertEquals(List.of("bad"), list(ec.getErrors(first, 1)));
        assertEquals(List.of("odd"), list(ec.getWarning(0, 0)));
        assertFalse(ec.getErrors(0, 0).hasNext());
        // A row index past the end yields an empty iterator rather than an exception.
        assertFalse(ec.getErrors(5, 0).hasNext());

        statuses.clear();
        // Cleaning a text the cell does not hold fires nothing, so five clean calls give four zero
        // statuses.
        ec.cleanExactMessage(0, 1, "other");
        ec.cleanExactMessage(0, 1, "bad");
        ec.cleanMessages(0, 0);
        ec.cleanExactStartDateMessage(0, "early");
        ec.cleanEndDateMessages(0);
        assertEquals(List.of(0, 0, 0, 0), statuses);
        assertFalse(ec.hasMessage());
    }

    @Test
    void removingTheErrorLeavesTheWarningStatus() {
        ec.setWarning(0, 1, "odd");
        // An error may join a cell that already holds a warning. Removing the error leaves the
        // warning status 3.
        ec.setError(0, 1, "bad");
        statuses.clear();
        ec.cleanExactMessage(0, 1, "bad");
        assertEquals(List.of(3), statuses);
        assertTrue(ec.hasWarning(0, 1));
        assertFalse(ec.hasError());
    }

    private static List<String> list(java.util.Iterator<String> it) {
        List<String> l = new ArrayList<String>();
        it.forEachRemaining(l::add);
        return l;
    }
}
