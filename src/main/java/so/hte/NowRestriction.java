package so.hte;

import java.util.Date;

import so.kernel.core.Document;

public class NowRestriction extends TimeRestrictionFromPresent { 

	/** Integer for serialization and deserialization.
	 */
	private static final long serialVersionUID = -3183376584113046325L;

	public NowRestriction(final Document doc)
	{
		super(doc);
	}

	public NowRestriction()
	{
		super(null);
	}

	/**
	 * updateAbstract and updateClient both do nothing here.
	 */
	public void updateAbstract()
	{

	}

	public void updateClient()
	{

	}
	
	/**
	 * Matches rows whose validity period contains the current moment.
	 */
	@Override
	public boolean matches(final TableRow aRow)
	{
	    // The attached data restriction is checked first. A null start or end leaves that side
	    // open, and a row whose start or end equals the current millisecond still matches.
	    final DataRestriction attached = getAttachedDataRestriction();
	    if (attached != null && !attached.matches(aRow))
	        return false;

	    final Date rowStartTime = aRow.getStartTime();
        final Date rowEndTime = aRow.getEndTime();

        if (rowStartTime != null && System.currentTimeMillis() < rowStartTime.getTime())
            return false;

        if (rowEndTime != null && System.currentTimeMillis() > rowEndTime.getTime())
            return false;

        return true;
	}

	@Override
	public long getTimeIntervalMetricInMills()
	{
		// Zero width, because the window is the current instant only.
		return 0;
	}

}
