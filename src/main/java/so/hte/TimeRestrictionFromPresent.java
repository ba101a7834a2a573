package so.hte;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import so.kernel.core.Document;

/**
 * Restrict data to specified time interval from the present.
 * If start date is present date and end date is in the future, the query will show still active rows
 * that had already started by now.
 * If start date is in the past and end date is present date, the query will show already completed rows
 * that had already finished by now. 
 */
public abstract class TimeRestrictionFromPresent extends TimeRestriction {
    private static final long serialVersionUID = -3183376584113446325L;
    /* Predefined metric. */
    public static final long HOUR_METRIC = 3600000;
    public static final long DAY_METRIC = 86400000;
    public static final long WEEK_METRIC = DAY_METRIC * 7;

    /**
     * Public constructor.
     * @param doc Host document.
     */
    public TimeRestrictionFromPresent( Document doc) {
        super( doc );
    }
    
    /**
     * Get time interval metric in mills.
     */
    public abstract long getTimeIntervalMetricInMills();
    
    /**
     * The number of defined time intervals in this restriction.
     * @return	Defined time interval.
     */
    public int getInterval () {
        // Defaults to 1 until set or read from a stream.
        return interval;
    }
    
    /**
     * Modify time interval.
     */
    public void setInterval ( int interval ) {
        this.interval = interval;
    }

    /* Restore state from stream. */
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
        super.readExternal( in );
        // Read after the superclass fields, in the same order writeExternal writes them.
        interval = in.readInt();
    }

    /* Restore state from preferences, in the same order writeExternal writes it. */
    public void readExternalFromPreferences( ObjectInput in ) throws IOException, ClassNotFoundException {
        super.readExternalFromPreferences( in );
        interval = in.readInt();
    }

    /* Save state to stream. */
	public void writeExternal( ObjectOutput out ) throws IOException {
	    super.writeExternal( out );
        out.writeInt( interval );
	}

	/**
	 * Checks if the restriction matches to the supplied row of data.
	 * @param   row Row to verify against the restriction.
	 * @return  True if the row matches to the restriction.
	 */
	public boolean matches( TableRow row ) {
		if (!super.matches( row )) {
			return false;
		}
		
        // A positive metric gives a window from now forward: interval 2 with DAY_METRIC ends
        // 172800000 ms after now. A negative metric gives the window back to now, whatever the sign
        // of the count. A zero metric puts start and end both at now. Each Date reads the clock
        // separately.
        Date startDate = getStartDate();
        Date endDate = getEndDate();

        // Check if all time dates of the current row are within the restriction interval.
        Date rowStartTime = row.getStartTime();
        Date rowEndTime = row.getEndTime();
        
        // Check start date.
        // Start date cannot be after the end date interval.
        if (rowStartTime != null && rowStartTime.getTime() > endDate.getTime()) {
            return false;
        }
        
        // Check end date.
        // End date of the current row must be after the start date time.
        if (rowEndTime != null && rowEndTime.getTime() < startDate.getTime()) {
            return false;
        }
        
		return true;
	}
	
    /**
     * Get where statement to limit the result set.
     * @param startDate Start date column name
     * @param endDate End date column name
     * @return  Restriction where statement.
     */
    public String getWhereStatement( String startDate, String endDate ) {
        // Placeholder order follows getParam: the first takes the end date, the second the start
        // date. A null end date in the database counts as still open.
        return "WHERE " + startDate + " < ? AND (" + endDate + " IS NULL OR " + endDate + " > ?)";
    }

    /**
     * Get parameters count for this statement (always 2).
     * @return Parameters count = 2.
     */
    public int getParamCount() {
        return 2;
    }

    /**
     * Get i'th parameter for the restriction conditions.
     * <li>End date.</li>
     * <li>Start date.</li>
     * @param   i index of the parameter.
     * @return  Parameter value.
     */
    public Date getParam( int i ) {
        switch (i) {
            case 0:
                // Each call reads the clock again, so the two parameters can differ by a few
                // milliseconds from each other and from the window used by matches.
                return getEndDate();

            case 1:
                return getStartDate();

            default:
                throw new ArrayIndexOutOfBoundsException( i );
        }
    }

    /* Get start interval date. */
    private Date getStartDate() {
        int intervalCount = getInterval();
        long intervalMetric = getTimeIntervalMetricInMills();
        if (intervalMetric > 0) {
            return new Date( System.currentTimeMillis() );
        } else {
            return new Date( System.currentTimeMillis() - Math.abs( intervalCount * intervalMetric ) );
        }
    }

    /* Get end interval date. */
    private Date getEndDate() {
        int intervalCount = getInterval();
        long intervalMetric = getTimeIntervalMetricInMills();
        if (intervalMetric > 0) {
            // The int count is widened to long before multiplying, so the product does not
            // overflow int.
            return new Date( System.currentTimeMillis() + intervalCount * intervalMetric );
        } else {
            return new Date( System.currentTimeMillis() );
        }
    }

    /* Defined restriction time interval. */
    private int interval = 1;
}
