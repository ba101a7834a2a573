/*
 * Tests the restricted page and its rows: adding with a duplicate check, deleting, change
 * tracking, fix mode, interval intersection, row value and status rules, and serialization in
 * normal and client mode. JUnit makes one instance per test method, so each test gets a fresh
 * defined HteDoc and its page. All dates are offsets from the clock at run time.
 */
package so.hte;

import static org.junit.jupiter.api.Assertions.*;
import static so.hte.HteDoc.days;
import static so.hte.HteDoc.roundTrip;
import static so.hte.HteDoc.row;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import so.hte.event.RowStateEvent;
import so.kernel.core.DataSet;
import so.kernel.core.persistence.DesktopOutputStream;

class DataPageTest {
    private final HteDoc doc = HteDoc.defined();
    private final RestrictedDataPage page = doc.getRestrictedPage();
    private final Date start = days(-3);

    @Test
    void addsFindsDeletesAndTracksChanges() {
        TableRow a = row("A", "x", start, null);
        TableRow b = row("B", "y", start, null);
        page.add(a);
        page.add(b);
        // The page refuses a row equal to one it already holds, even when the start is a different
        // Date object with the same time.
        assertThrows(AssertionError.class, () -> page.add(row("A", "x", new Date(start.getTime()), null)));
        TableRow inserted = new TableRow(2);
        // addWithoutCheck skips the duplicate check. The empty two-column row lands at index 2,
        // after a and b.
        page.addWithoutCheck(inserted);
        assertEquals(2, page.findRow(inserted));
        // The column size is 2 while the page holds rows, and clean() at the end brings it back to
        // 0.
        assertEquals(2, page.columnSize());
        assertTrue(page.isChanged());
        page.applyChanges();
        assertFalse(page.isChanged());

        List<Integer> deleted = new ArrayList<Integer>();
        List<RowStateEvent> states = new ArrayList<RowStateEvent>();
        page.addPageRowDeletedListener(deleted::add);
        a.addRowStateListener(states::add);
        // This error on the first row's cell 1 must be gone once that row is deleted (checked
        // below), so messages do not outlive their row.
        page.getErrorContainer().setError(0, 1, "bad");
        assertTrue(page.deleteRow(a));
        // The second delete returns false because the row is no longer live. The deleted listener
        // hears only index 0.
        assertFalse(page.deleteRow(a));
        assertEquals(List.of(0), deleted);
        assertTrue(states.get(0).isStateDeleted());
        assertFalse(page.getErrorContainer().hasMessage(a, 1));
        // A deleted row that was already stored stays in the removed rows, with status
        // ROW_DELETED.
        assertEquals(List.of(a), Collections.list(page.enumerateRemovedRows()));
        assertEquals(List.of(a), Collections.list(page.enumerateRowsByStatus(TableRow.State.ROW_DELETED)));

        TableRow fresh = row("C", "z", start, null).replicate();
        page.add(fresh);
        b.set(1, "w");
        // Changed rows come out in page order: the updated b, then the replicated row, which
        // counts as inserted.
        assertEquals(List.of(b, fresh), Collections.list(page.enumerateChangedRows()));
        assertEquals(List.of(fresh), Collections.list(page.enumerateRowsByStatus(TableRow.State.ROW_INSERTED)));
        page.deleteRow(fresh);
        // Deleting a row that was only inserted drops it, so the removed rows still hold just a.
        assertEquals(List.of(a), Collections.list(page.enumerateRemovedRows()), "an inserted row is just dropped");
        assertEquals(List.of(b, inserted), Collections.list(page.enumerate()));

        DataPage part = new DataPage();
        part.add(row("D", "v", start, null));
        // Rows from a plain DataPage are appended: the two live rows plus one gives 3.
        page.addFromPagePart(part);
        assertEquals(3, page.size());
        page.clean();
        assertEquals(0, page.size());
        assertFalse(page.isChanged());
        assertEquals(0, page.columnSize());
    }

    @Test
    void fixModeKeepsTheLengthUntilUpdated() {
        List<String> events = new ArrayList<String>();
        page.addPropertyChangeListener(evt -> events.add(evt.getPropertyName()));
        TableRow a = row("A", "x", start, null);
        page.add(a);
        // In fix mode the visible size holds until update(). Trace: size 1, add b keeps 1,
        // update() gives 2, deleting a keeps 2, update(false) gives 1. Only the two update calls
        // fire property changes; the adds and the delete fire none.
        page.fixMode(true);
        TableRow b = new TableRow(2);
        page.add(b);
        assertEquals(1, page.size());
        page.update();
        assertEquals(2, page.size());
        page.deleteRow(a);
        assertEquals(2, page.size());
        page.update(false);
        assertEquals(1, page.size());
        assertEquals(List.of(DataPage.CONTENT_UPDATED, DataPage.CONTENT_UPDATED), events);
        page.fixMode(true);
        // clean() still resets the column size when the page is in fix mode.
        page.clean();
        assertEquals(0, page.columnSize());
    }

    @Test
    void applyChangesInFixModeTakesTheLiveRows() {
        TableRow a = row("A", "x", start, null);
        page.add(a);
        page.add(row("B", "y", start, null));
        page.fixMode(true);
        page.deleteRow(a);
        page.applyChanges();
        assertFalse(page.isChanged());
        page.add(new TableRow(2));
        TableRow added = new TableRow(2);
        page.addWithoutCheck(added);
        // applyChanges also reaches rows added while in fix mode before any update(), so the added
        // row turns unchanged.
        page.applyChanges();
        assertEquals(TableRow.State.ROW_UNCHANGED, added.getChangeStatus());
        assertFalse(page.isChanged());
    }

    @Test
    void intersectionIsWithRowsOfTheSameKeys() {
        Date border = days(-1);
        page.add(row("A", "x", start, border));
        // The stored row covers start to border. Rows with the same key that overlap it intersect.
        // One that starts exactly at border only touches it and does not intersect, and a
        // different key never intersects.
        assertTrue(page.hasIntersection(List.of(row("A", "y", days(-2), null)), doc));
        assertTrue(page.hasIntersection(List.of(row("A", "y", days(-5), days(-2))), doc));
        assertFalse(page.hasIntersection(List.of(row("A", "y", border, null)), doc));
        assertFalse(page.hasIntersection(List.of(row("B", "y", days(-2), null)), doc));
    }

    @Test
    void rowsTrackTheirValuesAndStatus() {
        Integer one = Integer.valueOf(1000);
        TableRow r = row("A", one, start, null);
        List<RowStateEvent> states = new ArrayList<RowStateEvent>();
        r.addRowStateListener(states::add);
        // Setting a value equal by equals() returns false and keeps the stored object, so the
        // status stays unchanged.
        assertFalse(r.set(1, Integer.valueOf(1000)));
        assertSame(one, r.get(1));
        assertEquals(TableRow.State.ROW_UNCHANGED, r.getChangeStatus());
        assertTrue(r.set(1, 2));
        assertEquals(TableRow.State.ROW_UPDATED, r.getChangeStatus());
        assertTrue(states.get(0).isStateUpdated());
        assertEquals(2, states.size());
        // Setting the original value back returns the row to unchanged, so the status compares
        // against the original values.
        r.set(1, 1000);
        assertEquals(TableRow.State.ROW_UNCHANGED, r.getChangeStatus());

        // Two values plus start (index 2) and end (index 3). Reading index 4 gives null, while
        // writing index 5 returns false.
        assertEquals(4, r.getIntegralSize());
        assertSame(start, r.getIntegralValueAt(2));
        assertNull(r.getIntegralValueAt(3));
        assertNull(r.getIntegralValueAt(4));
        Date end = days(1);
        assertTrue(r.setIntergralValueAt(3, end));
        assertSame(end, r.getEndTime());
        assertFalse(r.setIntergralValueAt(5, end));
        assertEquals(TableRow.State.ROW_UPDATED, r.getChangeStatus());
        r.applyChanges();
        assertEquals(TableRow.State.ROW_UNCHANGED, r.getChangeStatus());

        // A clone is equal and unchanged but has its own listeners: its events name the copy, and
        // the original's count stays 3.
        TableRow copy = (TableRow) r.clone();
        assertEquals(r, copy);
        assertEquals(TableRow.State.ROW_UNCHANGED, copy.getChangeStatus());
        List<RowStateEvent> copyStates = new ArrayList<RowStateEvent>();
        copy.addRowStateListener(copyStates::add);
        copy.set(0, "B");
        assertSame(copy, copyStates.get(0).getSource());
        assertEquals(3, states.size(), "the original's listeners hear only the original");
        assertEquals("A", r.get(0));
        assertNotEquals(r, copy);
        // equalsKeyColumns compares only the key column "code", so a different name still counts
        // as equal keys.
        assertTrue(r.equalsKeyColumns(row("A", "other", null, null), doc));
        assertFalse(r.equalsKeyColumns(copy, doc));
        // replicate() copies the values with status ROW_INSERTED, and changes to the twin reach
        // none of r's listeners.
        TableRow twin = r.replicate();
        assertEquals(r, twin);
        assertEquals(TableRow.State.ROW_INSERTED, twin.getChangeStatus());
        twin.set(1, 5);
        assertEquals(3, states.size());
        // Row equality includes the dates, so a different end makes rows unequal.
        assertNotEquals(r, row("A", 1000, start, days(2)));

        r.delete();
        assertEquals(TableRow.State.ROW_DELETED, r.getChangeStatus());
        // After delete() the row refuses both reads and writes with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> r.get(0));
        assertThrows(IllegalStateException.class, () -> r.set(0, "C"));
    }

    @Test
    void rowsEqualByDateValue() {
        page.add(row("A", "x", start, null));
        assertEquals(row("A", "x", start, null), row("A", "x", new Date(start.getTime()), null));
        assertThrows(AssertionError.class, () -> page.add(row("A", "x", new Date(start.getTime()), null)));
    }

    @Test
    void pagesTravelWithRowsRemovedRowsAndRestriction() throws Exception {
        TableRow kept = row("A", "x", start, null);
        TableRow changed = row("B", "y", start, null);
        TableRow removed = row("C", "z", start, null);
        page.add(kept);
        page.add(changed);
        page.add(removed);
        page.deleteRow(removed);
        changed.set(1, "w");
        LastWeekRestriction restriction = new LastWeekRestriction(doc);
        page.setRestriction(restriction);

        // A serialization round trip keeps the live rows in order, the updated status with its
        // original value "y", the removed row, an equal restriction and the last refresh time.
        RestrictedDataPage back = roundTrip(page);
        assertEquals(2, back.size());
        assertEquals(0, back.findRow(kept));
        assertEquals(TableRow.State.ROW_UPDATED, back.get(1).getChangeStatus());
        assertEquals("y", back.get(1).getOriginal(1));
        assertEquals(List.of(removed), Collections.list(back.enumerateRemovedRows()));
        assertEquals(restriction, back.getRestriction());
        assertEquals(page.getLastRefreshTime(), back.getLastRefreshTime());

        // The transfer wrapper is a separate DataSet from the page data set but holds the same
        // page, and it survives a round trip too.
        DataSet wrapper = doc.getTransferWrapper();
        assertNotSame(doc.getPageDataSet(), wrapper);
        assertSame(page, wrapper.getContent());
        assertEquals(2, ((RestrictedDataPage) roundTrip(wrapper).getContent()).size());
    }

    @Test
    void aClientSendsOnlyChangedRowsButSavesTheWholeDesktop() throws Exception {
        page.add(row("A", "x", start, null));
        TableRow changed = row("B", "y", start, null);
        page.add(changed);
        changed.set(1, "w");
        // With this system property set, serializing a page sends only changed rows, while
        // saveDesktop writes all rows under the "page" data set. The finally block clears the
        // property because system properties are shared across the whole JVM.
        System.setProperty("so.kernel.client", "true");
        try {
            RestrictedDataPage sent = roundTrip(page);
            assertEquals(1, sent.size());
            assertEquals(changed, sent.get(0));

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DesktopOutputStream out = new DesktopOutputStream(bytes)) {
                doc.saveDesktop(out);
            }
            // After saveDesktop returns, the document no longer reports that it is saving the
            // desktop.
            assertFalse(D_HTE.isSavingDesktop());
            DataSet saved = (DataSet) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
            assertEquals(2, ((RestrictedDataPage) saved.ds("page").getContent()).size());
        } finally {
            System.clearProperty("so.kernel.client");
        }
    }
}
