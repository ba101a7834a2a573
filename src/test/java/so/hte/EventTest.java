/*
 * Tests the load and save events of the restricted page. Load events carry a restriction, an
 * optional page and an integer marker under HTE_LOAD_VIEW. Update events carry the page under
 * HTE_SAVE_VIEW. The replace variant adds a first flag, and the asynchronous variants also take
 * the document.
 */
package so.hte;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import so.hte.event.HTE_LoadRestrictedDataPageEvent;
import so.hte.event.HTE_LoadRestrictedDataPageEvent_Asyn;
import so.hte.event.HTE_UpdateRestrictedDataPageEvent;
import so.hte.event.HTE_UpdateRestrictedDataPageEvent_Asyn;
import so.hte.event.HTE_UpdateRestrictedDataPageReplaceEvent;

class EventTest {
    private final HteDoc doc = HteDoc.defined();
    private final RestrictedDataPage page = doc.getRestrictedPage();

    @Test
    void loadEventsCarryRestrictionPageAndMarker() {
        LastWeekRestriction week = new LastWeekRestriction(doc);
        HTE_LoadRestrictedDataPageEvent load = new HTE_LoadRestrictedDataPageEvent(week);
        assertEquals(C_HTE.HTE_LOAD_VIEW, load.getType());
        assertSame(week, load.getRestriction());
        // The marker starts at 0, and each setMarker replaces it, so the last value set (7) is the
        // one read back.
        assertEquals(0, load.getMarker());
        load.setMarker(5);
        load.setMarker(7);
        assertEquals(7, load.getMarker());
        load.setPage(page);
        assertSame(page, load.getPage());
        // cleanPage drops only the page. The restriction stays until it is replaced with
        // setRestriction.
        load.cleanPage();
        assertNull(load.getPage());
        assertSame(week, load.getRestriction());
        NowRestriction now = new NowRestriction(doc);
        load.setRestriction(now);
        assertSame(now, load.getRestriction());

        HTE_LoadRestrictedDataPageEvent_Asyn asyn = new HTE_LoadRestrictedDataPageEvent_Asyn(doc, week);
        assertEquals(C_HTE.HTE_LOAD_VIEW, asyn.getType());
        assertSame(week, asyn.getRestriction());
    }

    @Test
    void updateEventsCarryThePage() {
        HTE_UpdateRestrictedDataPageEvent update = new HTE_UpdateRestrictedDataPageEvent(page);
        assertEquals(C_HTE.HTE_SAVE_VIEW, update.getType());
        assertSame(page, update.getPage());
        // The boolean passed to the replace event comes back unchanged from isFirst(), for both
        // true and false.
        HTE_UpdateRestrictedDataPageReplaceEvent replace = new HTE_UpdateRestrictedDataPageReplaceEvent(page, true);
        assertEquals(C_HTE.HTE_SAVE_VIEW, replace.getType());
        assertSame(page, replace.getPage());
        assertTrue(replace.isFirst());
        assertFalse(new HTE_UpdateRestrictedDataPageReplaceEvent(page, false).isFirst());
        HTE_UpdateRestrictedDataPageEvent_Asyn asyn = new HTE_UpdateRestrictedDataPageEvent_Asyn(doc, page);
        assertEquals(C_HTE.HTE_SAVE_VIEW, asyn.getType());
        // The asynchronous update event hands its page back through getDataPage rather than
        // getPage.
        assertSame(page, asyn.getDataPage());
    }
}
