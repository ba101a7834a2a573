/*
 * Time-from-present restriction whose span is the negated DAY_METRIC; the document constructor
 * also sets the interval to -1, and the no-argument constructor passes a null document.
 */
package so.hte;

import so.kernel.core.Document;

public class LastDayRestriction extends TimeRestrictionFromPresent { 

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3383376584112546325L;

	public LastDayRestriction(final Document doc)
	{
		super(doc);
		this.setInterval(-1);
	}
	
	public LastDayRestriction()
	{
		super(null);
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		return -DAY_METRIC;
	}
}
