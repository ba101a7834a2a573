/*
 * Records error and warning texts for each table cell of a DataPage and notifies registered
 * listeners when a cell's status changes. Messages sit in a two-level map keyed first by the
 * TableRow object, then by column index, so calls that take a row index resolve the row through
 * page.get when they run. The setters create cell entries on demand and fire an event with status
 * 4 for an error or 3 for a warning. The clean methods fire 0 or the recomputed status. Start and
 * end date messages use the column indices page.columnSize() and page.columnSize() + 1.
 */
package so.hte;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import so.hte.event.MessageStatusChangedEvent;
import so.hte.event.MessageStatusListener;
import so.i18n.IntlObj;
import so.util.HashtableInt;

/**
 * Контейнер ошибок на уровне данных
 */
public class ErrorContainer {

	/** Хранит все сообщения на странице по строкам и колонкам */
	private final Map<TableRow, HashtableInt<CellMessageInformation>> rows =
			new ConcurrentHashMap<TableRow,HashtableInt<CellMessageInformation>>();
	
	/**
	 * Returns true at the first cell on the page that holds an error or warning; cells emptied by
	 * cleaning stay in the map but count as having no message.
	 */
	public boolean hasMessage()
	{
		if (rows.isEmpty())
			return false;
		
		for (HashtableInt<CellMessageInformation> col : rows.values())
		{
			
			for (CellMessageInformation cmi : col.values())
			{
				if (cmi != null && cmi.hasMessage())
					return true;
			}
		}
		return false;
	}
	/**
	 * Same scan as hasMessage, but it stops only at a cell holding an error, so a page with
	 * warnings alone gives false.
	 */
	public boolean hasError()
	{
		if (rows.isEmpty())
			return false;
		
		for (HashtableInt<CellMessageInformation> col : rows.values())
		{
			
			for (CellMessageInformation cmi : col.values())
			{
				if (cmi != null && cmi.hasError())
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Same scan, stopping at the first cell that holds a warning whatever errors other cells hold.
	 */
	public boolean hasWarning()
	{
		if (rows.isEmpty())
			return false;
		
		for (HashtableInt<CellMessageInformation> col : rows.values())
		{
			
			for (CellMessageInformation cmi : col.values())
			{
				if (cmi != null && cmi.hasWarning())
					return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Synchronized, so each add, remove and get is atomic on its own; dispatch reads the list by
	 * index without holding its lock for the whole loop.
	 */
	private final List<MessageStatusListener> listeners = Collections.synchronizedList(new ArrayList<MessageStatusListener>());
	
	private DataPage page;
	
	public ErrorContainer(DataPage page)
	{
		this.page = page;
	}
	
	   
    /**
     * A listener already in the list by equals is not added again, so it receives each event once.
     */
    public void addMessageStatusListener(MessageStatusListener listener)
    	{
    		if (!listeners.contains(listener))
    		{
			listeners.add(listener);					
    		}
    	}
    
    	public void removeMessageStatusListener(MessageStatusListener listener)
    	{
    		listeners.remove(listener);
    	}
    
    	private void fireMessageStatusChangedEvent(MessageStatusChangedEvent evt)
    	{
    		// The size is re-read on each pass, so a listener added during dispatch is also called
    		// for the current event.
    		for (int i = 0; i < listeners.size(); i++) {
    			MessageStatusListener listener = listeners.get(i);
    			listener.messageStatusChanged(evt);
		}
	}
	
	/**
	 * Returns null for a row index at or past page.size() or for a cell never written; a negative
	 * index goes straight to page.get.
	 */
	private CellMessageInformation getCellMessageInformation(int row, int column)
	{
		if (row >= page.size())
		    return null;
		TableRow trow = page.get(row);
		
		HashtableInt<CellMessageInformation> columns = rows.get(trow);
		
		return columns == null ? null : columns.get(column);
	}

	private CellMessageInformation getCellMessageInformation(TableRow tableRow, int column)
	{
		HashtableInt<CellMessageInformation> columns = rows.get(tableRow);
		
		return columns == null ? null : columns.get(column);
	}

	/**
	 * Creates the row's column table and the cell entry when absent, so setters never get null;
	 * unlike the lookup, it does not check the row index against page.size().
	 */
	private CellMessageInformation obtainCellMessageInformation(int row, int column)
	{
		
		TableRow trow = page.get(row);
		
		HashtableInt<CellMessageInformation> columns = rows.get(trow);
			
		if (columns == null)
		{
		   columns = new HashtableInt<CellMessageInformation>();	
	    	rows.put(trow, columns);	
		}	

		CellMessageInformation res = columns.get(column);
		if (res == null)
		{
			res = new CellMessageInformation();
			columns.put(column, res);
		}
		
		return res;
	}

	/**
	 * Start and end date messages use the two column indices page.columnSize() and
	 * page.columnSize() + 1; with a columnSize() of 5 they are 5 and 6.
	 */
	public void setStartDateError(int row, String error)
	{
		setError(row, page.columnSize(), error);
	}
	
	public void setEndDateError(int row, String error)
	{
		setError(row, page.columnSize() + 1, error);
	}

	public void setStartDateWarning(int row, String error)
	{
		setWarning(row, page.columnSize(), error);
	}

	public void setEndDateWarning(int row, String error)
	{
		setWarning(row, page.columnSize()+1, error);
	}
	
	public void cleanStartDateMessages(int row)
	{
		cleanMessages(row, page.columnSize());
	}
	
	public void cleanEndDateMessages(int row)
	{
		cleanMessages(row, page.columnSize() + 1);
	}
	
	public void setError(int row, int column, String error)
	{
		// A cell keeps only its first error through this method: once it has one, later error
		// texts are dropped and no event fires.
		if (hasError(row, column))
		    return;
	    CellMessageInformation info = obtainCellMessageInformation(row, column);
		info.setError(error);
		// The event carries the text wrapped as an IntlObj under "hte" and status 4, the same code
		// getMessageStatus reports for a cell with errors.
		MessageStatusChangedEvent evt =
		    new MessageStatusChangedEvent(page,
		                                  row,
		                                  column,
		                                  new IntlObj("hte", error),
		                                  4);
		fireMessageStatusChangedEvent(evt);
	}
	
	public void setWarning(int row, int column, String warning)
	{
		// The warning is ignored when the cell already holds any message, error or warning, so
		// through this method a cell never gains a warning after an error and keeps one warning at
		// most.
		if (hasMessage(row, column))
		    return;
	    CellMessageInformation info = obtainCellMessageInformation(row, column);
		info.setWarning(warning);	
		MessageStatusChangedEvent evt =
		    new MessageStatusChangedEvent(page,
		                                  row,
		                                  column,
						new IntlObj("hte", warning),
		                                  3);
		fireMessageStatusChangedEvent(evt);
	}
	
	/**
	 * Убирает все сообщения, ассоциированные с ячейкой
	 */
	public void cleanMessages(int row, int column)
	{
		// Status 0 is announced before the sets are cleared and even when the cell has no entry,
		// so listeners hear a clear on every call.
		MessageStatusChangedEvent evt =
		    new MessageStatusChangedEvent(page,
		                                  row, column,
		                                  null,
		                                  0);
		fireMessageStatusChangedEvent(evt);
		
		CellMessageInformation info = getCellMessageInformation(row, column);
		
		
		
		// Clearing leaves the emptied entry in the map, and the next setter for that cell reuses
		// it.
		if (info != null)
		    info.cleanMessages();
	}

	public void cleanExactStartDateMessage(int row, String message)
	{
		cleanExactMessage(row, page.columnSize(), message);
	}

	public void cleanExactEndDateMessage(int row, String message)
	{
		cleanExactMessage(row, page.columnSize() + 1, message);
	}
	/**
	 * Removes this text from both the error and warning sets. An event fires only if the cell
	 * status changes, for example from 4 to 3, and it carries the cell's new status.
	 */
	public void cleanExactMessage(int row, int column, String message)
	{
		CellMessageInformation info = getCellMessageInformation(row, column);
		
		if (info != null)
		{
			int status1 = info.getMessageStatus();
			
		    info.cleanExactMessage(message);

		    int status2 = info.getMessageStatus();
		    
		    if (status1 != status2)
		    {
				MessageStatusChangedEvent evt =
				    new MessageStatusChangedEvent(page,
				                                  row, column,
				                                  null,
				            		             status2);
				fireMessageStatusChangedEvent(evt);
		    }
		}
	}
	
	
	
	/**
	 * Index-based queries return false for cells never written and for row indices at or past
	 * page.size().
	 */
	public boolean hasMessage(int row, int column)
	{
		CellMessageInformation info = getCellMessageInformation(row, column);
		
		return info == null ? false : info.hasMessage();
	}

	/**
	 * The TableRow overloads skip page.get and look the row object up in the map directly.
	 */
	public boolean hasMessage(TableRow tableRow, int column)
	{
		CellMessageInformation info = getCellMessageInformation(tableRow, column);
		
		return info == null ? false : info.hasMessage();
	}
	
	
	public boolean hasWarning(int row, int column)
	{
		CellMessageInformation info = getCellMessageInformation(row, column);
		
		return info == null ? false : info.hasWarning();
	}
	
	public boolean hasWarning(TableRow tableRow, int column)
	{
		CellMessageInformation info = getCellMessageInformation(tableRow, column);
		
		return info == null ? false : info.hasWarning();
	}
	
	
	public boolean hasError(int row, int column)
	{
		CellMessageInformation info = getCellMessageInformation(row, column);
		
		return info == null ? false : info.hasError();
	}

	public boolean hasError(TableRow tableRow, int column)
	{
		CellMessageInformation info = getCellMessageInformation(tableRow, column);
		
		return info == null ? false : info.hasError();
	}

	/**
	 * A missing cell yields an empty iterator, so callers can loop without a null check.
	 */
	private Iterator<String> getErrors(CellMessageInformation info)
	{
		if (info == null)
		{
			return Collections.<String>emptyList().iterator();
		}
		return info.getErrors();
	}

	public Iterator<String> getErrors(int row, int column)
	{
		
		return getErrors(getCellMessageInformation(row, column));	
	}

	public Iterator<String> getErrors(TableRow tableRow, int column)
	{
		
		return getErrors(getCellMessageInformation(tableRow, column));	
	}

	private Iterator<String> getWarning(CellMessageInformation info)
	{
		if (info == null)
		{
			return Collections.<String>emptyList().iterator();
		}
		return info.getWarning();
	}
		
	
	public Iterator<String> getWarning(int row, int column)
	{
		return getWarning(getCellMessageInformation(row, column));
	}
	public Iterator<String> getWarning(TableRow tableRow, int column)
	{
		return getWarning(getCellMessageInformation(tableRow, column));
	}
	
	/**
	 * Holds the message texts of one cell; each LinkedHashSet keeps its texts in insertion order
	 * and stores a repeated text once.
	 */
	public static class CellMessageInformation
	{
		private final Set<String> errors = new LinkedHashSet<String>();
		private final Set<String> warnings = new LinkedHashSet<String>(); 
		
		public CellMessageInformation()
		{
			
		}
		
		public void setError(String error)
		{
			errors.add(error);
		}

		public void setWarning(String warning)
		{
			warnings.add(warning);
		}
		
		public void cleanMessages()
		{
			errors.clear();
			warnings.clear();
		}

		/**
		 * Removes the text from both sets by equals; a null message throws NullPointerException as
		 * soon as either set has an element.
		 */
		public void cleanExactMessage(String message)
		{
			for (Iterator<String> i = errors.iterator(); i.hasNext();)
			{
				String str = i.next();
				if (message.equals(str))
					i.remove();
			}
			
			for (Iterator<String> i = warnings.iterator(); i.hasNext();)
			{
				String str = i.next();
				if (message.equals(str))
					i.remove();
			}
		}
		
		
		public boolean hasMessage()
		{
			return !errors.isEmpty() || !warnings.isEmpty();
		}

		public boolean hasWarning()
		{
			return !warnings.isEmpty();
		}

		public boolean hasError()
		{
			return !errors.isEmpty();
		}
		
		/**
		 * The iterators run over the live sets, so calling remove on them changes this cell's
		 * messages.
		 */
		public Iterator<String> getErrors()
		{
			return errors.iterator();
		}

		public Iterator<String> getWarning()
		{
			return warnings.iterator();
		}
		
		/**
		 * Errors take precedence: a cell with both errors and warnings reports 4, and a cell with
		 * neither reports 0, the code cleanMessages announces.
		 */
		public int getMessageStatus()
		{
			if (hasError())
				return 4;
			else if (hasWarning())
				return 3;
			else
				return 0;
		}
	}
}
