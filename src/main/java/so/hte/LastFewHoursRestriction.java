/*
 * Backward time-from-present restriction spanning the negated HOUR_METRIC; the document
 * constructor sets the interval to -1, and the no-argument constructor passes a null document.
 */
package so.hte;

import so.kernel.core.Document;

public class LastFewHoursRestriction extends TimeRestrictionFromPresent { 

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3283376584112346325L;

	public LastFewHoursRestriction(final Document doc)
	{
		super(doc);
		this.setInterval(-1);
	}
	
	public LastFewHoursRestriction()
	{
		super(null);
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		return -HOUR_METRIC;
	}
}
