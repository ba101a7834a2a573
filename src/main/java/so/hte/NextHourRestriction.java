/*
 * Time-from-present restriction with HOUR_METRIC as its forward span; the document constructor
 * sets the interval to 1, and the no-argument constructor sets no interval.
 */
package so.hte;

import so.kernel.core.Document;

public class NextHourRestriction extends TimeRestrictionFromPresent 
{

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3283376584112946325L;

	public NextHourRestriction(final Document doc)
	{
		super(doc);
		this.setInterval(1);
	}
	
	public NextHourRestriction()
	{
		super(null);
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		return HOUR_METRIC;
	}
}
