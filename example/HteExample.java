/*
 * Builds a document with two columns and a past-interval row check, fills its restricted page with
 * four rows, edits one row, runs the final verification and prints each row with the errors and
 * warnings held for each of its cells. It then pairs a last-week time restriction with an equality
 * filter on the customer column and prints which rows pass both. define() runs before the page is
 * fetched, because it is the call that sets up the columns, keys and page.
 */
import java.util.Date;
import java.util.Iterator;

import so.hte.CheckPastIntervalChanged;
import so.hte.D_HTE;
import so.hte.DataRestriction;
import so.hte.ErrorContainer;
import so.hte.LastWeekRestriction;
import so.hte.RestrictedDataPage;
import so.hte.TableRow;

/**
 * Does the host's part: constructs an application document, defines it, edits its page, verifies
 * it and filters it. Run after the build: java -cp target/classes example/HteExample.java
 */
public class HteExample {
    static final long DAY = 86400000L;

    /** The application's document: a key column and a plain column. */
    static class Contracts extends D_HTE {
        Contracts() {
            super("contracts");
        }

        @Override
        public void defineSharedEditor() {
            addKey("customer");
            addColumn("tariff");
            addRowVerifier(new CheckPastIntervalChanged());
        }
    }

    static Date days(long n) {
        return new Date(System.currentTimeMillis() + n * DAY);
    }

    public static void main(String[] args) {
        Contracts doc = new Contracts();
        doc.define();

        RestrictedDataPage page = doc.getRestrictedPage();
        page.setRestriction(new LastWeekRestriction(doc));
        // A row created this way starts unchanged, while replicate() gives a copy marked as
        // inserted. A null end leaves the interval open.
        page.add(new TableRow(new Object[] { "alice", "basic" }, days(-30), null));
        page.add(new TableRow(new Object[] { "bob", "gold" }, days(-20), days(-3)));
        page.add(new TableRow(new Object[] { "alice", "gold" }, days(-5), days(5)).replicate());
        page.add(new TableRow(new Object[] { "carol", "basic" }, days(-40), days(-20)).replicate());

        // Both edits fall in the past and mark row 1 as updated, so the final verification and its
        // past-interval rule look at this row.
        page.get(1).set(1, "silver");
        page.get(1).setStartTime(days(-15));
        doc.fireFinalVerify();

        ErrorContainer messages = page.getErrorContainer();
        for (int i = 0; i < page.size(); i++) {
            TableRow row = page.get(i);
            System.out.println("row " + i + " " + row.getChangeStatus() + ": " + row.get(0) + ", " + row.get(1)
                    + ", from " + row.getStartTime() + " to " + row.getEndTime());
            // The integral size counts the value columns plus the start and end cells, so here
            // cells 2 and 3 are the dates.
            for (int cell = 0; cell < row.getIntegralSize(); cell++) {
                print("  error   ", i, cell, messages.getErrors(i, cell));
                print("  warning ", i, cell, messages.getWarning(i, cell));
            }
        }

        DataRestriction onlyAlice = new DataRestriction(doc);
        onlyAlice.cr_Equals("customer", "alice");
        LastWeekRestriction lastWeek = new LastWeekRestriction(doc);
        lastWeek.setAttachedDataRestriction(onlyAlice);
        // Trace: row 0 (alice, open since 30 days ago) and row 2 (alice, from 5 days ago to 5 days
        // ahead) overlap the last week and match. Bob fails the customer filter, and carol's
        // interval ended 20 days ago.
        for (int i = 0; i < page.size(); i++) {
            System.out.println("row " + i + (lastWeek.matches(page.get(i)) ? " matches" : " does not match")
                    + " alice in the last week");
        }
    }

    static void print(String kind, int row, int cell, Iterator<String> texts) {
        while (texts.hasNext()) {
            System.out.println(kind + "cell " + cell + ": " + texts.next());
        }
    }
}
