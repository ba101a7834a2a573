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
		// Returns getNumberOfDays unscaled, 5 by default. A subclass override changes this value
		// directly.
		return getNumberOfDays();
	}
	
	protected int getNumberOfDays()
	{
		return 5;
	}
}
