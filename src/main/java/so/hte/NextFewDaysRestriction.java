/*
 * Forward time-from-present restriction spanning DAY_METRIC; the document constructor sets the
 * interval to 1, and the no-argument constructor passes a null document.
 */
package so.hte;

import so.kernel.core.Document;

public class NextFewDaysRestriction extends TimeRestrictionFromPresent 
{

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3183376584112646325L;

	public NextFewDaysRestriction(final Document doc)
	{
		super(doc);
		this.setInterval(1);
	}
	
	public NextFewDaysRestriction()
	{
		super(null);
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		return DAY_METRIC;
	}
}
