/*
 * Tests restrictions that filter rows. Data restrictions combine column restrictions with fixed
 * (internal) or user-set (external) parameters. Time restrictions match rows whose interval
 * overlaps a span around now and can carry an attached data restriction. The tests also cover
 * SQL-like where statements and their parameters, the preference byte round trip and cloning. A
 * changeable restriction always pairs its external parameters with a predefined additional
 * restriction, which must hold as well.
 */
package so.hte;

import static org.junit.jupiter.api.Assertions.*;
import static so.hte.HteDoc.DAY;
import static so.hte.HteDoc.days;
import static so.hte.HteDoc.row;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

class RestrictionTest {
    private final HteDoc doc = HteDoc.defined();

    private static TableRow code(String code) {
        // A row with the given code, started yesterday and still open, so it passes every time
        // restriction used with it here.
        return row(code, "x", days(-1), null);
    }

    private DataRestriction onlyCode(String value) {
        DataRestriction dr = new DataRestriction(doc);
        dr.cr_Equals("code", value);
        return dr;
    }

    private static CG_Equals changeableCode(Object value) {
        CG_Equals cg = new CG_Equals("Code");
        // Values must also be greater than the empty string, so an empty code is refused.
        cg.setAdditionalRestriction(new CR_Greater(""));
        cg.setExternalParameter(0, value);
        return cg;
    }

    private LastWeekRestriction lastWeekOfCode(Object value) {
        LastWeekRestriction r = new LastWeekRestriction(doc);
        DataRestriction attached = new DataRestriction(doc);
        attached.setColumnRestriction("code", changeableCode(value));
        r.setAttachedDataRestriction(attached);
        return r;
    }

    @Test
    void dataRestrictionsMatchEveryColumnRestriction() {
        DataRestriction dr = new DataRestriction(doc, "By code");
        dr.cr_Equals("code", "A");
        dr.setColumnRestriction(1, new CR_Between("b", "d"));
        // Every column restriction must hold. CR_Between includes both bounds, a null value fails,
        // and an empty DataRestriction matches every row.
        assertTrue(dr.matches(row("A", "b", null, null)));
        assertTrue(dr.matches(row("A", "d", null, null)));
        assertFalse(dr.matches(row("B", "c", null, null)));
        assertFalse(dr.matches(row("A", "e", null, null)));
        assertFalse(dr.matches(row("A", null, null, null)));
        assertTrue(new DataRestriction(doc).matches(code("Z")));

        int[] order = dr.getRestrictedColumnNumberOrder();
        Arrays.sort(order);
        assertArrayEquals(new int[] { 0, 1 }, order);
        // In where statements @@ stands for the column and ##n for internal parameter n.
        assertEquals("@@=##0", dr.getColumnRestriction(0).getWhereStatement());
        assertEquals("@@<##0 and @@>##1", dr.getColumnRestriction(1).getWhereStatement());
        assertEquals("class so.hte.DataRestriction: p1=A and p2in (b,d)", dr.toString());
        assertEquals("By code", dr.getHumanName().toString());
        assertEquals("Data: ", new DataRestriction().getHumanName().toString());
        // A column restriction already held by another DataRestriction cannot be attached again.
        assertThrows(AssertionError.class, () -> new DataRestriction(doc).setColumnRestriction(0, dr.getColumnRestriction(0)));
    }

    @Test
    void predefinedColumnRestrictionsHoldTheirOwnParameters() {
        CR_Greater greater = new CR_Greater(5);
        CR_Lesser lesser = new CR_Lesser(5);
        // Greater and lesser are strict, and a value that cannot be compared fails instead of
        // throwing.
        assertTrue(greater.matches(6) && !greater.matches(5) && !greater.matches(new Object()));
        assertTrue(lesser.matches(4) && !lesser.matches(5) && !lesser.matches(new Object()));
        assertFalse(new CR_Between(3, 7).matches(new Object()));
        assertFalse(new CR_Equal("A").matches(null));
        assertEquals("@@>##0", greater.getWhereStatement());
        assertEquals("@@<##0", lesser.getWhereStatement());
        assertEquals(">5", greater.toString());
        assertEquals("<5", lesser.toString());
        assertEquals(2, new CR_Between(3, 7).getInternalParameterNumber());
        assertEquals(7, new CR_Between(3, 7).getInternalParameter(1));
        assertEquals(0, greater.getExternalParameterNumber());
        // CR_Lesser holds one internal parameter, so index 1 is refused.
        assertThrows(AssertionError.class, () -> lesser.getInternalParameter(1));
    }

    @Test
    void changeableColumnRestrictionsTakeExternalParametersAfterThePredefinedOne() {
        CG_Between between = new CG_Between("Range");
        between.setAdditionalRestriction(new CR_Lesser(7));
        between.setExternalParameter(0, 3);
        between.setExternalParameter(1, 8);
        // Trace with range 3..8 and the extra rule below 7: 3 and 6 pass, 7 fails the extra rule
        // and 2 falls below the range.
        assertTrue(between.matches(3) && between.matches(6));
        assertFalse(between.matches(7), "refused by the predefined restriction");
        assertFalse(between.matches(2));
        assertFalse(between.matches(new Object()));

        CG_Greater greater = new CG_Greater("More");
        greater.setAdditionalRestriction(new CR_Lesser(100));
        greater.setExternalParameter(0, 5);
        CG_Lesser lesser = new CG_Lesser("Less");
        lesser.setAdditionalRestriction(new CR_Greater(0));
        lesser.setExternalParameter(0, 5);
        assertTrue(greater.matches(6) && !greater.matches(5));
        assertTrue(lesser.matches(4) && !lesser.matches(5));
        CG_Equals equals = changeableCode("A");
        assertTrue(equals.matches("A") && !equals.matches("B"));
        assertNull(equals.getExternalParameter(3));

        // External parameters appear as &&n, and toString shows them as question marks.
        assertEquals("@@<&&0 and @@>&&1", between.getWhereStatement());
        assertEquals("@@=&&0", equals.getWhereStatement());
        assertEquals("@@>&&0", greater.getWhereStatement());
        assertEquals("@@<&&0", lesser.getWhereStatement());
        assertEquals("in(?,?)", between.toString());
        assertEquals("Range", between.getHumanName().toString());
        assertEquals("From:", between.getExternalParameterName(0).toString());
        assertEquals("To:", between.getExternalParameterName(1).toString());
        assertThrows(InvalidParameterException.class, () -> between.getExternalParameterName(2));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> between.getInternalParameter(0));

        DataRestriction dr = new DataRestriction(doc);
        dr.setColumnRestriction("code", equals);
        // Once attached to column "code", the external parameter takes the column id as its human
        // name. Index 2 is refused.
        assertEquals("code", equals.getExternalParameterHumanName(0).toString());
        assertThrows(InvalidParameterException.class, () -> equals.getExternalParameterHumanName(2));
        assertTrue(dr.matches(code("A")));
        assertFalse(dr.matches(code("B")));
    }

    @Test
    void anUnsetExternalParameterMatchesNothing() {
        CG_Between between = new CG_Between("Range");
        between.setAdditionalRestriction(new CR_Lesser(100));
        between.setExternalParameter(0, 3);
        CG_Greater greater = new CG_Greater("More");
        greater.setAdditionalRestriction(new CR_Lesser(100));
        CG_Lesser lesser = new CG_Lesser("Less");
        lesser.setAdditionalRestriction(new CR_Greater(0));
        // Any unset external parameter makes the restriction match nothing, even when the other
        // parameter is set.
        assertFalse(between.matches(5));
        assertFalse(greater.matches(5));
        assertFalse(lesser.matches(5));
    }

    @Test
    void eachTimeRestrictionCoversItsSpanFromNow() {
        Object[][] spans = {
            { new LastHourRestriction(doc), -1 / 24.0 }, { new LastFewHoursRestriction(doc), -1 / 24.0 },
            { new LastDayRestriction(doc), -1.0 }, { new LastFewDaysRestriction(doc), -1.0 },
            { new LastWeekRestriction(doc), -7.0 }, { new LastFewWeeksRestriction(doc), -7.0 },
            { new LastFewMonthsRestriction(doc), -5.0 },
            { new NextHourRestriction(doc), 1 / 24.0 }, { new NextFewHoursRestriction(doc), 1 / 24.0 },
            { new NextFewDaysRestriction(doc), 1.0 }, { new NextWeekRestriction(doc), 7.0 },
            { new NextFewWeeksRestriction(doc), 7.0 },
            { new NextMileniumRestriction(doc), 365000.0 }, { new FromNowRestriction(doc), 365000.0 } };
        for (Object[] span : spans) {
            TimeRestriction r = (TimeRestriction) span[0];
            double s = (Double) span[1];
            String name = r.getClass().getSimpleName();
            if (s < 0) {
                // For a past span s (in days), a row from 4s to s/2 overlaps it and a row ending
                // at 2s does not. For last week (s = -7) that is -28 to -3.5 matching and -28 to
                // -14 not.
                assertTrue(r.matches(row("A", "x", days(4 * s), days(s / 2))), name);
                assertFalse(r.matches(row("A", "x", days(4 * s), days(2 * s))), name);
            } else {
                // For a future span the mirror holds. For next week a row from 3.5 to 28 days
                // ahead matches and one from 14 days ahead does not.
                assertTrue(r.matches(row("A", "x", days(s / 2), days(4 * s))), name);
                assertFalse(r.matches(row("A", "x", days(2 * s), days(4 * s))), name);
            }
        }
    }

    @Test
    void nowMatchesRowsRunningNow() {
        NowRestriction now = new NowRestriction(doc);
        // A row runs now when its start is null or past and its end is null or ahead.
        assertTrue(now.matches(row("A", "x", days(-1), null)));
        assertTrue(now.matches(row("A", "x", null, days(1))));
        assertFalse(now.matches(row("A", "x", days(1), null)));
        assertFalse(now.matches(row("A", "x", days(-2), days(-1))));
    }

    @Test
    void anAttachedDataRestrictionIsCheckedFirst() {
        TimeRestriction[] restrictions = { new LastWeekRestriction(doc), new NowRestriction(doc),
                new IntervalRestriction(doc) };
        ((IntervalRestriction) restrictions[2]).setStartDate(days(-2));
        for (TimeRestriction r : restrictions) {
            r.setAttachedDataRestriction(onlyCode("A"));
            assertTrue(r.matches(code("A")), r.getClass().getSimpleName());
            assertFalse(r.matches(code("B")), r.getClass().getSimpleName());
        }
    }

    @Test
    void timeRestrictionsGiveTheirWhereStatementAndParametersInOrder() {
        long now = System.currentTimeMillis();
        TimeRestriction last = new LastWeekRestriction(doc);
        TimeRestriction next = new NextWeekRestriction(doc);
        assertEquals("WHERE s < ? AND (e IS NULL OR e > ?)", last.getWhereStatement("s", "e"));
        assertEquals(2, last.getParamCount());
        // Parameter 0 bounds the start from above and parameter 1 bounds the end from below. They
        // are computed from the clock, hence the 1000 ms tolerance.
        assertEquals(now, last.getParam(0).getTime(), 1000);
        assertEquals(now - 7 * DAY, last.getParam(1).getTime(), 1000);
        assertEquals(now + 7 * DAY, next.getParam(0).getTime(), 1000);
        assertEquals(now, next.getParam(1).getTime(), 1000);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> last.getParam(2));
    }

    @Test
    void aLastRestrictionCountsItsIntervalsBackFromNow() {
        long now = System.currentTimeMillis();
        LastFewDaysRestriction lastThree = new LastFewDaysRestriction(doc);
        // Three days back: a row ending 2 days ago still overlaps, and one ending 4 days ago does
        // not.
        lastThree.setInterval(3);
        assertTrue(lastThree.matches(row("A", "x", days(-5), days(-2))));
        assertFalse(lastThree.matches(row("A", "x", days(-5), days(-4))));
        assertEquals(now, lastThree.getParam(0).getTime(), 1000);
        assertEquals(now - 3 * DAY, lastThree.getParam(1).getTime(), 1000);
    }

    @Test
    void intervalRestrictionsMatchOverlappingRows() {
        IntervalRestriction ir = new IntervalRestriction(doc);
        Date from = days(-10);
        Date to = days(-5);
        ir.setStartDate(from);
        ir.setEndDate(to);
        assertTrue(ir.matches(row("A", "x", days(-7), null)));
        assertFalse(ir.matches(row("A", "x", days(-3), null)));
        assertFalse(ir.matches(row("A", "x", days(-20), days(-12))));
        assertEquals("WHERE f < ? AND (t IS NULL OR t > ?)", ir.getWhereStatement("f", "t"));
        assertEquals(2, ir.getParamCount());
        // The parameters are the same Date objects in the order end, start. A null end drops the
        // start condition, leaving one parameter, so even a row starting 100 days ahead matches.
        assertSame(to, ir.getParam(0));
        assertSame(from, ir.getParam(1));

        ir.setEndDate(null);
        assertTrue(ir.matches(row("A", "x", days(100), null)));
        assertEquals("WHERE t IS NULL OR t > ?", ir.getWhereStatement("f", "t"));
        assertEquals(1, ir.getParamCount());
        assertSame(from, ir.getParam(0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ir.getParam(1));
    }

    @Test
    void preferencesUpdateTheAttachedRestrictionInPlace() {
        byte[] prefs = lastWeekOfCode("A").getPreferences();

        LastWeekRestriction loaded = new LastWeekRestriction(doc);
        DataRestriction attached = new DataRestriction(doc, "Mine");
        CG_Equals mine = changeableCode("B");
        attached.setColumnRestriction("code", mine);
        attached.cr_Equals("name", "x");
        loaded.setAttachedDataRestriction(attached);
        // Loading updates the existing attached restriction in place. It keeps the same objects
        // and the human name, sets the external parameter to "A" and removes the "name"
        // restriction, which the preferences lack.
        loaded.loadFromPreferences(prefs);
        assertSame(attached, loaded.getAttachedDataRestriction());
        assertSame(mine, attached.getColumnRestriction(0));
        assertEquals("A", mine.getExternalParameter(0));
        assertNull(attached.getColumnRestriction(1), "a column the preferences lack goes");
        assertEquals("Mine", attached.getHumanName().toString());

        // Null preferences leave everything as it was.
        loaded.loadFromPreferences(null);
        assertSame(mine, attached.getColumnRestriction(0));

        LastWeekRestriction bare = new LastWeekRestriction(doc);
        // A restriction with no attached one still gets a working code filter from the
        // preferences.
        bare.loadFromPreferences(prefs);
        assertTrue(bare.matches(code("A")));
        assertFalse(bare.matches(code("B")));
    }

    @Test
    void preferencesKeepTheTimeSpan() {
        LastFewDaysRestriction lastThree = new LastFewDaysRestriction(doc);
        lastThree.setInterval(3);
        lastThree.setAttachedDataRestriction(onlyCode("A"));
        LastFewDaysRestriction loaded = new LastFewDaysRestriction(doc);
        loaded.loadFromPreferences(lastThree.getPreferences());
        // The day count, the attached filter and an open end all survive the preference round
        // trip.
        assertEquals(3, loaded.getInterval());
        assertFalse(loaded.matches(code("B")));

        IntervalRestriction interval = new IntervalRestriction(doc);
        interval.setStartDate(days(-10));
        interval.setEndDate(null);
        IntervalRestriction loadedInterval = new IntervalRestriction(doc);
        loadedInterval.loadFromPreferences(interval.getPreferences());
        assertEquals(interval.getStartDate(), loadedInterval.getStartDate());
        assertNull(loadedInterval.getEndDate());
    }

    @Test
    void copiesKeepTheDocumentAndCompareByContent() {
        LastWeekRestriction r = lastWeekOfCode("A");
        DataRestriction attached = r.getAttachedDataRestriction();
        // A clone shares the document, equals the original with the same hash and holds an equal
        // but distinct attached restriction that still filters. In that copy, the external
        // parameter's human name reads "-undefined-".
        LastWeekRestriction copy = (LastWeekRestriction) r.clone();
        assertSame(doc, copy.getDocument());
        assertEquals(r, copy);
        assertEquals(r.hashCode(), copy.hashCode());
        DataRestriction copied = copy.getAttachedDataRestriction();
        assertNotSame(attached, copied);
        assertEquals(attached, copied);
        assertFalse(copy.matches(code("B")));
        assertEquals("-undefined-", copied.getColumnRestriction(0).getExternalParameterHumanName(0).toString());

        assertEquals(onlyCode("A"), onlyCode("A"));
        assertNotEquals(onlyCode("A"), onlyCode("B"));
        assertNotEquals(new NowRestriction(doc), r);
    }
}
