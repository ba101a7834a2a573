/*
 * Filters table rows to those whose validity period overlaps a window from startDate to endDate,
 * both in memory and as an SQL WHERE clause with bind parameters. Both dates default to the
 * construction time, and a null endDate leaves the window open toward the future.
 */
package so.hte;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import so.kernel.core.Document;

/**
 * Рестрикция, действующая в интервалах
 */
public class IntervalRestriction extends TimeRestriction
{

	/** Integer for serialization and deserialization. */
	private static final long serialVersionUID = -3183376584112246325L;

	public IntervalRestriction(final Document doc)
	{
		super(doc);
	}

	public IntervalRestriction()
	{
		super(null);
	}

	@Override
	public boolean matches(final TableRow row)
	{
	 
	    
		// A row rejected by the inherited check is never tested against the window.
		if (!super.matches(row))
			return false;

		final Date rowStartTime = row.getStartTime();
		final Date rowEndTime = row.getEndTime();

		// Boundary times pass: with a window of 10:00 to 12:00, a row starting at 12:00 matches
		// and one starting at 12:01 does not; a null row start or end leaves that side open.
		if (rowStartTime != null && getEndDate() != null)
		{
			if (rowStartTime.getTime() > getEndDate().getTime())
				return false;
		}

		if (rowEndTime != null)
		{
			if (rowEndTime.getTime() < getStartDate().getTime())
				return false;
		}

		return true;
	}

	private Date endDate = new Date();

	private Date startDate = new Date();

	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(final Date endDate)
	{
		this.endDate = endDate;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(final Date startDate)
	{
		this.startDate = startDate;
	}
	
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException
	{
		super.writeExternal(out);
		
		// The write order, endDate then startDate, must match the read order in both read methods.
		out.writeObject(endDate);
		out.writeObject(startDate);
	}
	
	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		
		endDate = (Date) in.readObject();//it may be null
		startDate = (Date) in.readObject();
	}
	
	@Override
	public void readExternalFromPreferences(final ObjectInput in) throws IOException, ClassNotFoundException
	{
		super.readExternalFromPreferences(in);
		
		endDate = (Date) in.readObject();//it may be null
		startDate = (Date) in.readObject();
	}
	
	/**
	 * Builds the WHERE clause over the validity columns.
	 * @return WHERE clause with parameter placeholders.
	 */
	@Override
	public String getWhereStatement(final String validFrom, final String validTo)
	{
		
		if (endDate != null)
			return "WHERE " + validFrom + " < ? AND (" + validTo + " IS NULL OR " + validTo + " > ?)";
		else
			return "WHERE " + validTo + " IS NULL OR " + validTo + " > ?";
	}
	
	@Override
	public int getParamCount()
	{
		// The count must equal the placeholders in getWhereStatement: two with an endDate, one
		// without.
		return (endDate != null) ? 2 : 1;
	}
	
    @Override
    public Date getParam(int index)
    {
    	if (endDate != null)
    	{
	    	// Index order follows the placeholders: the first ? compares validFrom with endDate,
	    	// the second compares validTo with startDate.
	    	switch (index)
	    	{
	    		case 0:  return endDate;
	    		case 1:  return startDate;
	    		default: throw new ArrayIndexOutOfBoundsException(index);
	    	}
    	}
    	else
    	{
    		switch (index)
    		{
    		case 0:  return startDate;
    		default: throw new ArrayIndexOutOfBoundsException(index);
    		}
    	}
    }

}
