/*
 * Backward time-from-present restriction spanning the negated WEEK_METRIC; the document
 * constructor sets the interval to -1, and the no-argument constructor passes a null document.
 */
package so.hte;

import so.kernel.core.Document;

public class LastFewWeeksRestriction extends TimeRestrictionFromPresent { 

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3183376584112446325L;

	public LastFewWeeksRestriction(final Document doc)
	{
		super(doc);
		this.setInterval(-1);
	}
	
	public LastFewWeeksRestriction()
	{
		super(null);
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		return -WEEK_METRIC;
	}
}
