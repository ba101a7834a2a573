/*
 * Time-from-present restriction with the negated WEEK_METRIC as its span; the document constructor
 * sets the interval to -1, and the no-argument constructor sets no interval.
 */
package so.hte;

import so.kernel.core.Document;

public class LastWeekRestriction extends TimeRestrictionFromPresent { 

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3183376584112546325L;

	public LastWeekRestriction(final Document doc)
	{
		super(doc);
		this.setInterval(-1);
	}
	
	public LastWeekRestriction()
	{
		super(null);
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		return -WEEK_METRIC;
	}
}
