/*
 * Backward time-from-present restriction: the span is the negated DAY_METRIC, and the document
 * constructor sets the interval to -1, which the no-argument constructor does not.
 */
package so.hte;

import so.kernel.core.Document;

public class LastFewDaysRestriction extends TimeRestrictionFromPresent { 

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3183376584112346325L;

	public LastFewDaysRestriction(final Document aRestrictionHolder)
	{
		super(aRestrictionHolder);
		this.setInterval(-1);
	}
	
	public LastFewDaysRestriction()
	{
		super(null);
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		return -DAY_METRIC;
	}
}
