package so.hte;

import so.kernel.core.Document;

public class LastFewMonthsRestriction extends TimeRestrictionFromPresent { 

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3183376584112446325L;

	public LastFewMonthsRestriction(final Document doc)
	{
		super(doc);
		this.setInterval(-1);
	}
	
	public LastFewMonthsRestriction()
	{
		super(null);
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		// The days, 5 by default, as a negative span, as in the other Last restrictions.
		return -getNumberOfDays() * DAY_METRIC;
	}
	
	protected int getNumberOfDays()
	{
		return 5;
	}
}
