/*
 * Forward time-from-present restriction spanning HOUR_METRIC; the document constructor sets the
 * interval to 1, and the no-argument constructor passes a null document.
 */
package so.hte;

import so.kernel.core.Document;

public class NextFewHoursRestriction extends TimeRestrictionFromPresent 
{

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3783376584112646325L;

	public NextFewHoursRestriction(final Document doc)
	{
		super(doc);
		this.setInterval(1);
	}
	
	public NextFewHoursRestriction()
	{
		super(null);
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		return HOUR_METRIC;
	}

}
