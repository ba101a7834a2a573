/*
 * Forward time-from-present restriction spanning a thousand 365-day years, 31,536,000,000,000 ms,
 * computed in long arithmetic; the document constructor sets the interval to 1.
 */
package so.hte;

import so.kernel.core.Document;

public class NextMileniumRestriction extends TimeRestrictionFromPresent 
{

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3243376584112946325L;

	public NextMileniumRestriction(final Document doc)
	{
		super(doc);
		this.setInterval(1);
	}
	
	public NextMileniumRestriction()
	{
		super(null);
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		return 365L * 24L * 60L * 60L * 1000L * 1000L;
	}
}
