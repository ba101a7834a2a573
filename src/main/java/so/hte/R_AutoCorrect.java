package so.hte;

import java.awt.Frame;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import so.i18n.IntlObj;

/**
 * Cell rule that looks for other rows with the same key values and an overlapping date interval.
 * It either crops the other row's open-ended interval or marks this row's start and end dates with
 * an intersection error.
 */
public class R_AutoCorrect extends CellVerifierRule {
    /**
     * Creates new R_AutoCorrect.
     * @param   hte Host document.
     */
    public R_AutoCorrect( D_HTE hte ) {
        this.hte = hte;
    }
    
    /**
     * Checks if the other time interval matches the current interval.
     * The matching means that the other interval lies before or after the current one. 
     * @return True if the intervals match.
     */
    private boolean match( Date otherStart, Date otherEnd, Date currentStart, Date currentEnd ) {
        // Check if any of values has no interval restriction.
        if (otherStart == null || currentStart == null) {
            return true;
        }
        
        // Check if the current interval is BEFORE the other one.
        if (null != currentEnd && currentEnd.getTime() <= otherStart.getTime()) {
            // An end equal to the other start counts as no overlap: a current interval ending at 5
            // and another starting at 5 match.
            return true;
        }
        
        // Check if the other interval is BEFORE the current one.
        if (null != otherEnd && otherEnd.getTime() <= currentStart.getTime()) {
            // Two intervals that both have starts and neither has an end fall through to false.
            return true;
        }

        // Return match error.
        return false;
    }

    /**
     * Returns main application frame.
     */
    private Frame getMainFrame() {
        // Picks the last open frame whose class name contains "desktop", ignoring case. It returns
        // null when no frame does, and the dialog then uses Swing's default parent.
        Frame[] frs = Frame.getFrames();
        Frame fr = null;
        for (int z = 0; z < frs.length; ++z) {
            if (frs[z].getClass().toString().toLowerCase().indexOf("desktop") >= 0) {
                fr = frs[z];
            }
        }
        return fr;
    }
    
    /**
     * Verify interval.
     * @param   value   Cell value.
     * @param   page    Whole data container.
     * @param   row     Cell row in the container.
     * @param   column  Cell column in the container.
     */
    public void verify( Object value, RestrictedDataPage page, int row, int column )
    {
        // This row's interval and key values are compared against every other row of the page.
        TableRow currentRow = page.get(row);

        // Find full key match
        String[] keys = hte.getKeyIdArray();
        for (int i = 0; i < page.size(); i++) {
            if (i != row) {
                TableRow otherRow = page.get(i);

                int j = 0;
                for (; j < keys.length; j++) {
                    int k = hte.getColumnIndex( keys[j] );
                    // Key cells are compared with equals, so an Integer 1 and a Long 1 are
                    // different keys here.
                    if (!eq(otherRow.get( k ), currentRow.get( k ))) {
                        break;
                    }
                }
                // Have full key match.
                if (j >= keys.length) {
                    // Rows with equal keys and non-overlapping intervals need no action.
                    if (match( otherRow.getStartTime(), otherRow.getEndTime(), currentRow.getStartTime(), currentRow.getEndTime() )) {
                        continue;  // The intervals do not intersect.
                    }
                    
                    Date otherStart = otherRow.getStartTime();
                    Date otherEnd = otherRow.getEndTime();
                    Date currentStart = currentRow.getStartTime();
                    Date currentEnd = currentRow.getEndTime();
                        
                    // Only open-ended intervals can be cropped.
                    if (null != otherStart && null == otherEnd && null != currentStart && null == currentEnd) {
                        // Show user confirmation dialog.
                        if (hte.isDocumentGUIInitDone()) {
							// Only a row that started earlier is cropped. If the other row starts
							// at or after this one, this row gets the intersection error instead.
							if (otherStart.getTime() < currentStart.getTime()) {
								// Column index size() is the start-time slot in the row's integral
								// layout. An existing start date error skips the dialog and leads
								// to the intersection error.
								boolean startDateError = page.getErrorContainer().hasError(row, currentRow.size());
								if (!startDateError) {
									int choice;
									DateInterval interval = new DateInterval( otherStart, otherEnd, currentStart, currentEnd );
									// Stored answers are checked in this order: interval answers
									// before row answers, and rejections before confirmations
									// within each.
									if (rejectedIntervals.contains( interval )) {
										choice = JOptionPane.NO_OPTION;
									} else if (confirmedIntervals.contains( interval )) {
										choice = JOptionPane.YES_OPTION;
									} else if (rejectedRows.contains( currentRow )) {
										choice = JOptionPane.NO_OPTION;
									} else if (confirmedRows.contains( currentRow )) {
										choice = JOptionPane.YES_OPTION;
									}
									else {
										Object[] message = new Object[6];
										// The box only controls whether the interval pair is
										// remembered; the row answer is stored either way.
										JCheckBox doNotAsk = new JCheckBox( lng( "Do not ask again for these intervals" ) );
										message[0] = lng( "The current inteval which starts from: " ) + currentStart;
										message[1] = lng( "intersects another interval which starts from: " ) + otherStart;
										message[2] = "\n";
										message[3] = lng( "Do you want to crop the other interval?" );
										message[4] = "\n";
										message[5] = doNotAsk;
										// Closing the dialog returns CLOSED_OPTION, which takes
										// the same path as No.
										choice = JOptionPane.showOptionDialog( getMainFrame(), message, lng("Row intersecting resolver"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null );
										if (choice == JOptionPane.YES_OPTION) {
											if (doNotAsk.isSelected()) {
												confirmedIntervals.add( interval );
											}
											// The same row object is not asked about again while
											// this rule exists.
											confirmedRows.add( currentRow );
										} else {
											if (doNotAsk.isSelected()) {
												rejectedIntervals.add( interval );
											}
											rejectedRows.add( currentRow );
										}
									}
									
									// Crop the other interval as requested.
									if (choice == JOptionPane.YES_OPTION) {
										// The other interval now ends where this one starts, which
										// match treats as no overlap.
										otherRow.setEndTime( currentRow.getStartTime() );
										continue; // Intervals are updated
									}
								}
							}
                        } 
                    }

                    // The first overlap that is not cropped sets both date errors and ends the
                    // scan; later rows are not checked.
                    page.getErrorContainer().setStartDateError(row, lng( "This row intersects another line" ));
                    page.getErrorContainer().setEndDateError(row, lng( "This row intersects another line" ));
                    return;
                }
            }
        }

        // No row with the same keys overlaps this one, so the intersection message goes.
        page.getErrorContainer().cleanExactStartDateMessage(row, lng( "This row intersects another line" ));
        page.getErrorContainer().cleanExactEndDateMessage(row, lng( "This row intersects another line" ));
    }

    /**
     * Avoids from NP if any of objects is null.
     */
    private boolean eq( Object o1, Object o2 ) {
        // Unlike TableRow's comparison, numbers of different types are not treated as equal.
        return o1 == null ? o2 == null : o1.equals( o2 );
    }
    
    /**
     * Simple access to resources.
     * @param message Message name.
     * @return Localized message.
     */
    private String lng (String message) {
        return IntlObj.createMessage("hte",  message);
    }

    /* Host document. */
    private final D_HTE hte;

    /* Rows confirmed (with 'yes' option) or rejected (with 'no' option) by the user. */
    private final Set<TableRow> confirmedRows = new HashSet<TableRow>();
    private final Set<TableRow> rejectedRows = new HashSet<TableRow>();

    /* Confirmed and rejected time intervals. */
    private final Set<DateInterval> confirmedIntervals = new HashSet<DateInterval>();
    private final Set<DateInterval> rejectedIntervals = new HashSet<DateInterval>();
    
    /**
     * Contains two date intervals.
     */
    private class DateInterval {
        /**
         * The other row's interval comes first, then the current row's; swapping them gives a
         * different key.
         */
        public DateInterval( Date start, Date end, Date currentStart, Date currentEnd ) {
            this.start = start;
            this.end = end;
            this.currentStart = currentStart;
            this.currentEnd = currentEnd;
        }
        
        /**
         * Equality is by the time values of all four dates, with null matching only null.
         */
        public boolean equals( Object d ) {
            if (!(d instanceof DateInterval)) {
                return false;
            }
            DateInterval di = (DateInterval)d;
            if (!eq( start, di.start )) {
                return false;
            }
            if (!eq( end, di.end )) {
                return false;
            }
            if (!eq( currentStart, di.currentStart )) {
                return false;
            }
            if (!eq( currentEnd, di.currentEnd )) {
                return false;
            }

            return true;
        }
        
        public int hashCode() {
            return Objects.hashCode( currentStart )
                ^  Objects.hashCode( currentEnd ) 
                ^  Objects.hashCode( start )
                ^  Objects.hashCode( end );
        }
        
        private final Date start;
        private final Date end;
        private final Date currentStart;
        private final Date currentEnd;
    }
}
