/*
 * Time-from-present restriction with WEEK_METRIC as its forward span; the document constructor
 * sets the interval to 1, and the no-argument constructor sets no interval.
 */
package so.hte;

import so.kernel.core.Document;

public class NextWeekRestriction extends TimeRestrictionFromPresent 
{

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3183376584112946325L;

	public NextWeekRestriction(final Document doc)
	{
		super(doc);
		this.setInterval(1);
	}
	
	public NextWeekRestriction()
	{
		super(null);
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		return WEEK_METRIC;
	}
}
