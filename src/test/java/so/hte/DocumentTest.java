/*
 * Tests the document's layout and its verification: column and key lookup, the default cell and
 * row rules, the messages they put in the page's error container and how re-verifying a mended
 * cell clears them. It also covers the order in which custom rules run and the warnings from the
 * past-change row rules. Each test starts from a freshly defined HteDoc with key "code" and column
 * "name".
 */
package so.hte;

import static org.junit.jupiter.api.Assertions.*;
import static so.hte.HteDoc.days;
import static so.hte.HteDoc.row;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class DocumentTest {
    private final HteDoc doc = HteDoc.defined();
    private final RestrictedDataPage page = doc.getRestrictedPage();
    private final ErrorContainer ec = page.getErrorContainer();

    private String error(int row, int column) {
        return ec.getErrors(row, column).next();
    }

    @Test
    void defineSetsUpColumnsKeysPageAndDefaultRules() {
        assertEquals(2, doc.getColumnCount());
        assertEquals(1, doc.getColumnIndex("name"));
        assertEquals("code", doc.getColumnIdAt(0));
        assertTrue(doc.isKey("code"));
        assertFalse(doc.isKey("name"));
        assertTrue(doc.isKey(0));
        assertFalse(doc.isKey(1));
        // The start and end date cells at indices 2 and 3 count as keys, and column 3 already
        // carries default cell verifiers after define().
        assertTrue(doc.isKey(2), "the date cells count as keys");
        assertArrayEquals(new String[] { "code" }, doc.getKeyIdArray());
        assertEquals(0, page.size());
        assertSame(page, doc.getPageDataSet().getContent());
        assertTrue(doc.getCellVerifiers("name").length > 0);
        assertTrue(doc.getCellVerifiersAtColumn(3).length > 0);

        RestrictedDataPage other = new RestrictedDataPage();
        doc.setRestrictedPage(other);
        assertSame(other, doc.getRestrictedPage());
    }

    @Test
    void keyIdsFallBackToTheFirstColumnAndFollowColumnOrder() {
        D_HTE plain = new D_HTE("plain") {
            @Override
            public void defineSharedEditor() {
                addColumn("a");
                addColumn("b");
            }
        };
        plain.define();
        // With no key set, the first column becomes the key. Keys set in the order b, a still come
        // back in column order. An unknown id throws IndexOutOfBoundsException.
        assertArrayEquals(new String[] { "a" }, plain.getKeyIdArray());
        plain.setKey("b");
        plain.setKey("a");
        assertArrayEquals(new String[] { "a", "b" }, plain.getKeyIdArray());
        assertThrows(IndexOutOfBoundsException.class, () -> plain.setKey("none"));
    }

    @Test
    void emptyCellsAndAWrongIntervalAreMarkedUntilMended() {
        // The row has an empty name and starts one day after its end, so the row check flags cell
        // 1 and both date cells.
        TableRow r = row("A", "", days(-1), days(-2));
        page.add(r);
        doc.fireRowVerify(0);
        assertEquals("Field cannot be empty", error(0, 1));
        assertEquals("Start date after the end date!", error(0, 2));
        assertEquals("Start date after the end date!", error(0, 3));

        r.set(1, "x");
        doc.fireCellVerify(0, 1);
        assertFalse(ec.hasMessage(0, 1));
        // An end equal to the start gives its own message on the start cell. Opening the end with
        // null then clears every message.
        r.setEndTime(r.getStartTime());
        doc.fireCellVerify(0, 3);
        assertEquals("Start date and end date cannot be equal!", error(0, 2));
        r.setEndTime(null);
        doc.fireCellVerify(0, 3);
        assertFalse(ec.hasMessage());

        r.setStartTime(null);
        doc.fireCellVerify(0, 2);
        assertEquals("Field cannot be empty", error(0, 2));
    }

    @Test
    void aSecondRowWithTheSameKeysAndStartIsMarked() {
        Date start = days(-3);
        // A second row with the same key and the same start is flagged on its key cell. Moving its
        // start and re-checking that date cell clears the flag.
        page.add(row("A", "x", start, null));
        TableRow second = row("A", "y", start, null);
        page.add(second);
        doc.fireRowVerify(1);
        assertEquals("A line with such keys already exits", error(1, 0));

        second.setStartTime(days(-2));
        doc.fireCellVerify(1, 2);
        assertFalse(ec.hasMessage(1, 0));
    }

    @Test
    void aRowOutsideThePageRestrictionIsWarnedOnEveryCell() {
        DataRestriction onlyA = new DataRestriction(doc);
        onlyA.cr_Equals("code", "A");
        // A row the page restriction rejects gets the same warning on all four cells. Fixing the
        // key and re-checking cell 0 clears them all.
        page.setRestriction(onlyA);
        TableRow r = row("B", "x", days(-1), null);
        page.add(r);
        doc.fireRowVerify(0);
        for (int i = 0; i < 4; i++) {
            assertEquals("The row is outside - it does not match the current restriction.",
                    ec.getWarning(0, i).next());
        }

        r.set(0, "A");
        doc.fireCellVerify(0, 0);
        assertFalse(ec.hasMessage());
    }

    @Test
    void finalVerifyChecksOnlyUpdatedAndInsertedRows() {
        page.add(row("A", "", days(-1), null));
        TableRow updated = row("B", "", days(-1), null);
        page.add(updated);
        updated.set(0, "C");
        TableRow inserted = new TableRow(2);
        inserted.set(0, "D");
        inserted.setStartTime(days(-1));
        page.add(inserted);

        // Row 0 is unchanged, so its empty name goes unchecked. The updated row and the row built
        // empty with new TableRow(2) are both flagged on cell 1.
        doc.fireFinalVerify();
        assertFalse(ec.hasMessage(0, 1));
        assertTrue(ec.hasError(1, 1));
        assertTrue(ec.hasError(2, 1));
    }

    @Test
    void overlappingRowsWithTheSameKeysAreMarkedHeadless() {
        TableRow open = row("A", "x", days(-60), null);
        TableRow closed = row("A", "y", days(-30), days(-10));
        page.add(open);
        page.add(closed);
        // The closed row lies inside the open one with the same key, so both of its date cells are
        // flagged. Changing its key to B clears them.
        doc.fireCellVerify(1, 2);
        assertEquals("This row intersects another line", error(1, 2));
        assertEquals("This row intersects another line", error(1, 3));

        closed.set(0, "B");
        doc.fireCellVerify(1, 0);
        assertFalse(ec.hasMessage(1, 2));
        assertFalse(ec.hasMessage(1, 3));
    }

    @Test
    void twoOpenIntervalsAreNotCroppedHeadlessAndTouchingOnesDoNotOverlap() {
        Date border = days(-30);
        TableRow before = row("A", "x", days(-60), border);
        TableRow after = row("A", "y", border, null);
        page.add(before);
        page.add(after);
        // Touching intervals do not overlap. Once both ends are open they do, and the error goes
        // on the end cell while before's end stays null rather than being cropped.
        doc.fireCellVerify(1, 2);
        assertFalse(ec.hasMessage(1, 2));

        before.setEndTime(null);
        doc.fireCellVerify(1, 2);
        assertTrue(ec.hasError(1, 3));
        assertNull(before.getEndTime());
    }

    @Test
    void ownRulesSeeTheirCellsAndRowsInOrder() {
        List<String> seen = new ArrayList<String>();
        class Recorder extends CellVerifierRule {
            @Override
            public void verify(Object value, RestrictedDataPage p, int row, int column) {
                seen.add(column + "=" + value);
            }
        }
        doc.addCellVerifier("name", new Recorder());
        doc.addCellVerifierAtColumn(0, new Recorder());
        doc.addCellVerifierStartDate(new Recorder());
        doc.addCellVerifierEndDate(new Recorder());
        doc.addRowVerifier(new RowVerifierRule() {
            @Override
            public void verify(RestrictedDataPage p, int row) {
                seen.add("row " + row);
            }
        });
        Date start = days(-1);
        page.add(row("A", "x", start, null));
        doc.fireRowVerify(0);
        // Cell rules run column by column, with start and end as columns 2 and 3, and the row rule
        // runs last. Adding a rule for an unknown column id throws IllegalArgumentException.
        assertEquals(List.of("0=A", "1=x", "2=" + start, "3=null", "row 0"), seen);
        assertThrows(IllegalArgumentException.class, () -> doc.addCellVerifier("none", new Recorder()));
    }

    @Test
    void pastChangesAreWarned() {
        doc.addRowVerifier(new CheckPastDataChanged());
        doc.addRowVerifier(new CheckPastIntervalChanged());
        TableRow r = row("A", "x", days(-10), days(10));
        page.add(r);
        r.set(1, "z");
        r.setStartTime(days(-5));
        r.setEndTime(days(-1));
        doc.fireFinalVerify();
        // Each changed cell gets its own past-change warning, and the untouched key cell gets
        // none.
        assertFalse(ec.hasMessage(0, 0));
        assertEquals("Manipulating a data from the past is not very good idea!.", ec.getWarning(0, 1).next());
        assertEquals("Can't change start interval from the past!", ec.getWarning(0, 2).next());
        assertEquals("Can't change end interval into the past!", ec.getWarning(0, 3).next());
    }

    @Test
    void futureChangesAreNotWarned() {
        doc.addRowVerifier(new CheckPastDataChanged());
        doc.addRowVerifier(new CheckPastIntervalChanged());
        TableRow r = row("A", "x", days(5), days(10));
        page.add(r);
        r.set(1, "z");
        r.setStartTime(days(6));
        r.setEndTime(days(7));
        doc.fireFinalVerify();
        assertFalse(ec.hasMessage());
    }
}
