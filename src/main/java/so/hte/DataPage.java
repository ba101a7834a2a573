package so.hte;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import so.hte.event.PageRowDeletedListener;
import so.hte.event.RowStateEvent;
import so.kernel.Global;
import so.kernel.Util;
import so.util.collections.EnumerationIter;

/**
 * This class represent data page
 */
public class DataPage implements Externalizable
{

  private static final long serialVersionUID = -3183376584111646325L;

  public static final String CONTENT_UPDATED = "ContentUpdated";
  // Do NOT change this lightly - upper stuff must care about backward compatibility
  private static final int OUTPUT_SERIAL_VERSION = 4;

  /**
   * Set by readExternal for the duration of one page read, so row classes deserialized inside it
   * can ask getInputSerialVersion which format they are reading; it is per thread because pages
   * may be read on several threads at once.
   */
  private static final ThreadLocal<Integer> inputSerialVersion = new ThreadLocal<Integer>();

  private transient ErrorContainer messageInformation = new ErrorContainer(this);
  private final List<TableRow> rows = new ArrayList<TableRow>();
  private final List<TableRow> removedRows = new ArrayList<TableRow>(); // rows removed since the last applyChanges, except newly inserted ones
  protected final ReadWriteLock lock = new ReentrantReadWriteLock();
  private PropertyChangeSupport listeners;

  // fix mode for updates - size() then returns the stored len
  private boolean fixMode = false;
  /**
   * Meaningful only while fixMode is on: the row count captured by the last fixMode(true),
   * update() or update(true), not changed by later adds or removes.
   */
  private int len = 0;

  // cleans all lines - for page reuse
  public void clean()
  {
    // Only the row lists are cleared; fixMode, len, messages and listeners stay, so in fix mode
    // size() still reports the old len.
    lock.writeLock().lock();
    try
    {
      rows.clear();
      removedRows.clear();
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  /**
   * Gets row from page, under the read lock
   *
   * @param i row index
   * @return row
   */
  public TableRow get(int i)
  {
    lock.readLock().lock();
    try
    {
      return rows.get(i);
    }
    finally
    {
      lock.readLock().unlock();
    }
  }

  /**
   * Gets count of lines in page, under the read lock
   *
   * @return count of lines in page
   */
  public int size()
  {
    // size, get and findRow are also called by methods that already hold the read or write lock;
    // this is allowed because ReentrantReadWriteLock is reentrant and a write-lock holder may also
    // take the read lock.
    lock.readLock().lock();
    try 
    {
      // In fix mode the stored len is returned, which can differ from the live row count.
      if(fixMode)
        return len;
      else 
        return rows.size();  
    }
    finally
    {
      
      lock.readLock().unlock();
    }
  }

  /**
   * Returns col number size
   *
   * @return column size or zero when no row in page
   */
  public int columnSize()
  {
    lock.readLock().lock();
    try
    {
      // The column count is taken from the first live row only, in fix mode too.
      return rows.isEmpty() ? 0 : get(0).size();
    }
    finally
    {
      lock.readLock().unlock();
    }
  }

  /**
   * Enumerates rows of this page
   */
  public Enumeration<TableRow> enumerate()
  {
    // Walks the live row list with no lock held; adding or removing rows while the enumeration is
    // in use makes the ArrayList iterator throw ConcurrentModificationException.
    return new EnumerationIter<TableRow>(rows.iterator());
  }

  /**
   * Checks if there is changed row in this page
   *
   * @return true when there is changed row
   */
  public boolean isChanged()
  {
    lock.readLock().lock();
    try
    {
      if (!removedRows.isEmpty())
      {
        return true;
      }
      for (int i = 0; i < rows.size(); i++)
      {
        TableRow row = get(i);
        if (row.getChangeStatus() != TableRow.State.ROW_UNCHANGED)
          return true;
      }
      return false;
    }
    finally
    {
      lock.readLock().unlock();
    }
  }

  /**
   * Adds row into data page
   *
   * @param row row data
   */
  public void add(TableRow row)
  {
    lock.writeLock().lock();
    try
    {
      // Duplicates are found by equals with a linear scan, so each add costs O(n); bulk loads use
      // addWithoutCheck.
      Util._assert(findRow(row) == -1, "This record already exists!");
      rows.add(row);
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  public void addWithoutCheck(TableRow row)
  {
    lock.writeLock().lock();
    try
    {
      rows.add(row);
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  public void addFromPagePart(DataPage page)
  {
    lock.writeLock().lock();
    try
    {
      // The row objects are shared with the source page, not copied; its removed rows are not
      // taken over.
      rows.addAll(page.rows);
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  /**
   * Removes row from data page
   *
   * @param row row to remove
   */
  public boolean deleteRow(TableRow row)
  {
    int i;
    lock.writeLock().lock();
    try
    {
      // i is the row's position before removal; it keys the message cleanup and both events.
      i = findRow(row);
      if (i == -1)
      {
        return false;
      }
      // clears messages of all columns of the row, not only of those used in the table
      for (int ii = 0; ii < row.size() + 2; ii++)
      {
        messageInformation.cleanMessages(i, ii);
      }

      // Status is read before removal: a row inserted and then deleted is simply dropped and never
      // reported as removed.
      TableRow.State st = row.getChangeStatus();
      rows.remove(i);
      if (st != TableRow.State.ROW_INSERTED)
      {
        removedRows.add(row);
      }
    }
    finally
    {
      lock.writeLock().unlock();
    }
    // Events fire after the write lock is released, so listener code never runs while this page is
    // locked.
    fireRowDeleted(i);

    // fire a deleted-state event
    row.fireRowStateEvent(new RowStateEvent(row, TableRow.State.ROW_DELETED, i));

    return true;
  }

  /**
   * Returns the first index whose row equals the argument, or -1 if none.
   */
  public int findRow(TableRow row)
  {
    lock.readLock().lock();
    try
    {
      for (int i = 0; i < rows.size(); i++)
      {
        if (get(i).equals(row))
        {
          return i;
        }
      }
      return -1;
    }
    finally
    {
      lock.readLock().unlock();
    }
  }

  /**
   * Test if parameter has intersection with this page instance
   *
   * @param rowsToCheck row to check
   * @return true if list of rows has intersection with rows in page
   */
  public boolean hasIntersection(List<TableRow> rowsToCheck, D_HTE doc)
  {

    // A null end time means open-ended; comparisons are strict, so periods that only touch do not
    // intersect. For example, a row spanning 10 to 20 and a checked row starting at 20 with no end
    // give false, because 20 is not before 20. Start times are dereferenced without a null check.
    for (TableRow row : rows)
    {
      for (TableRow rowToCheck : rowsToCheck)
      {
        if (row.equalsKeyColumns(rowToCheck, doc))
        {

          if (row.getEndTime() == null)
          {
            if (rowToCheck.getEndTime() == null)
            {
              return true;
            }
            else if (rowToCheck.getEndTime().after(row.getStartTime()))
            {
              return true;
            }
          }
          else if (rowToCheck.getEndTime() == null)
          {
            if (rowToCheck.getStartTime().before(row.getEndTime()))
            {
              return true;
            }
          }
          else if (rowToCheck.getStartTime().before(row.getEndTime()) && rowToCheck.getEndTime().after(row.getStartTime()))
          {
            return true; // overlapping
          }
          else if (rowToCheck.getEndTime().after(row.getStartTime()) && rowToCheck.getStartTime().before(row.getEndTime()))
          {
            return true; // overlapping
          }
        }
      }
    }
    return false;
  }

  /**
   * Throws outside readExternal, where the thread-local is unset.
   */
  static int getInputSerialVersion() {
    Integer i = inputSerialVersion.get();
    if (i == null)
      throw new IllegalStateException("Must be called only while the project is serializing!");
    return i.intValue();
  }

  static int getOutputSerialVersion() {
    return OUTPUT_SERIAL_VERSION;
  }

  /**
   * Returns enumeration of changed rows in this page
   *
   * @return enumeration of changed rows
   */
  public Enumeration<TableRow> enumerateChangedRows()
  {
    return new Enumeration<TableRow>()
    {
      int index = 0;

      // hasMoreElements moves index forward to the next changed row; nextElement does not skip, so
      // each nextElement must follow a hasMoreElements call or it may return an unchanged row.
      public boolean hasMoreElements()
      {
        while (index < rows.size())
        {
          TableRow row = get(index);
          TableRow.State status = row.getChangeStatus();

          if (status != TableRow.State.ROW_UNCHANGED)
            break;
          index++;
        }
        return index < rows.size();
      }

      public TableRow nextElement()
      {
        if (index < rows.size())
        {
          return rows.get(index++);
        }
        throw new NoSuchElementException();
      }
    };

  }

  /**
   * Returns enumeration of removed rows in this page
   *
   * @return enumeration of removed rows
   */
  public Enumeration<TableRow> enumerateRemovedRows()
  {
    return new EnumerationIter<TableRow>(removedRows.iterator());
  }

  /**
   * Returns enumeration of rows that are in given state.
   *
   * @param enumerateStatus state to search for
   * @return enumeration of rows in given state.
   */
  public Enumeration<TableRow> enumerateRowsByStatus(final TableRow.State enumerateStatus)
  {
    // Deleted rows are no longer in the row list, so they come from the removed list instead.
    if (enumerateStatus == TableRow.State.ROW_DELETED)
    {
      return enumerateRemovedRows();
    }

    return new Enumeration<TableRow>()
    {
      int index = 0;

      public boolean hasMoreElements()
      {
        while (index < rows.size())
        {
          TableRow row = get(index);
          TableRow.State status = row.getChangeStatus();

          if (status == enumerateStatus)
            break;
          index++;
        }
        return index < rows.size();
      }

      public TableRow nextElement()
      {
        if (index < rows.size())
        {
          return rows.get(index++);
        }
        throw new NoSuchElementException();
      }
    };

  }

  /**
   * ObjectInput, ObjectOutput methods
   *
   * @param out object output
   * @throws IOException IO exception
   * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
   */
  public void writeExternal(ObjectOutput out) throws IOException
  {

    Enumeration<TableRow> _enum;
    // A client not saving the desktop sends only changed rows; otherwise every row is written.
    if (Global.isClient() && !D_HTE.isSavingDesktop())
    {
      _enum = enumerateChangedRows();
    }
    else
    {
      _enum = enumerate();
    }

    /* First int represents always serial version */
    out.writeInt(getOutputSerialVersion());

    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      BufferedOutputStream bos = new BufferedOutputStream( new GZIPOutputStream(baos) );
      ObjectOutputStream oout = new ObjectOutputStream(bos);

      while (_enum.hasMoreElements())
      {
        TableRow row = _enum.nextElement();
        oout.writeObject(row);
      }
      // The null marks the end of the rows, so no row count has to be written ahead.
      oout.writeObject(null);
      oout.writeObject(removedRows); // write removed rows
      // Closing flushes the buffer and writes the gzip trailer into baos; taking the bytes before
      // close would give a truncated stream.
      oout.close();

      out.writeObject( baos.toByteArray() );
    }
  }

  /**
   * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
   */
  @SuppressWarnings("unchecked")
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    // read only serial version
    int ver = in.readInt();

    // Set before any row is read so row deserialization can see the version.
    inputSerialVersion.set(ver);

    byte[] rows = (byte[]) in.readObject();

    ByteArrayInputStream bin = new ByteArrayInputStream( rows );
    BufferedInputStream bis = new BufferedInputStream( new GZIPInputStream(bin) );
    ObjectInputStream oi = new ObjectInputStream(bis);
    if (in instanceof ObjectInputStream)
    {
      // rows are read with the same class filter as the enclosing stream
      ObjectInputFilter filter = ((ObjectInputStream) in).getObjectInputFilter();
      if (filter != null && filter != oi.getObjectInputFilter())
      {
        oi.setObjectInputFilter(filter);
      }
    }
    while (true)
    {
      TableRow row = (TableRow) oi.readObject();
      if (row == null)
      {
        break;
      }
      // Rows are appended to whatever the page already holds, without the duplicate check.
      addWithoutCheck(row);
    }
    // The removed list is replaced, not merged.
    removedRows.clear();
    removedRows.addAll((Collection<TableRow>) oi.readObject()); // read removed rows
    oi.close();

    // Cleared so later calls to getInputSerialVersion fail instead of seeing a stale version.
    inputSerialVersion.set(null);
  }

  /**
   * Getter for messageInformation.
   *
   * @return Returns the messageInformation.
   */
  public ErrorContainer getErrorContainer()
  {
    return messageInformation;
  }

  /**
   * Call this method to make changed page events
   */
  public void update()
  {

    lock.writeLock().lock();
    try
    {
      // len is refreshed only if fix mode is already on; this method never switches it.
      if( fixMode )
        len = rows.size();
    }
    finally
    {
      lock.writeLock().unlock();
    }
    
    firePropertyChange(CONTENT_UPDATED, false, true);
  }

  /**
   * Call this method to make changed page events
   */
  public void update( boolean fixMode )
  {
    lock.writeLock().lock();
    try
    {
      this.fixMode = fixMode;
      if( fixMode )
        len = rows.size();
    }
    finally
    {
      lock.writeLock().unlock();
    }
    firePropertyChange(CONTENT_UPDATED, false, true);
  }

  /**
   * Add listeners to values changes
   *
   * @param listener listener to add on changes
   */
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    lock.writeLock().lock();
    try
    {
      if (listeners == null)
      {
        // Created on first registration; until then firePropertyChange does nothing.
        listeners = new PropertyChangeSupport(this);
      }
      listeners.addPropertyChangeListener(listener);
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  /**
   * Remove listener from value changes
   *
   * @param listener listener to remove on changes
   */
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    lock.writeLock().lock();
    try
    {
      if (listeners != null)
      {
        listeners.removePropertyChangeListener(listener);
      }
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  /**
   * Fire properties changes
   *
   * @param property property name
   * @param oldValue old property value
   * @param newValue new property value
   */
  protected void firePropertyChange(String property, Object oldValue,
          Object newValue)
  {

    PropertyChangeSupport pch;
    lock.readLock().lock();
    try
    {
      // Only the reference is read under the lock; listeners run unlocked so they may call back
      // into the page.
      pch = listeners;
    }
    finally
    {
      lock.readLock().unlock();
    }

    if (pch != null)
    {
      pch.firePropertyChange(property, oldValue, newValue);
    }
  }

  /**
   * Fix mode allows to lock page length to currently existing length
   * @param fixMode true to lock the length to the current row count
   */
  public void fixMode(boolean fixMode)
  {
    lock.writeLock().lock();
    try
    {
      this.fixMode = fixMode;
      if( fixMode )
      {
        len = rows.size();
      }
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  public void applyChanges()
  {
    lock.writeLock().lock();
    try
    {
      // Marks the current state as the new baseline: the removed list is dropped and each live row
      // applies its own changes, in fix mode too.
      removedRows.clear();
      for (int i = 0; i < rows.size(); i++)
      {
        TableRow row = get(i);
        row.applyChanges();
      }      
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  private final List<PageRowDeletedListener> dlisteners = new ArrayList<PageRowDeletedListener>();

  public void addPageRowDeletedListener(PageRowDeletedListener listener)
  {
    lock.writeLock().lock();
    try
    {
      // A listener already registered is not added twice.
      if (!dlisteners.contains(listener))
        dlisteners.add(listener);
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  public void removePageRowDeletedListener(PageRowDeletedListener listener)
  {
    lock.writeLock().lock();
    try
    {
      dlisteners.remove(listener);
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  private void fireRowDeleted(int row)
  {
    List<PageRowDeletedListener> v;
    lock.readLock().lock();
    try
    {
      // Listeners run on a copy, so they may add or remove listeners while being notified.
      v = new ArrayList<PageRowDeletedListener>(dlisteners);
    }
    finally
    {
      lock.readLock().unlock();
    }

   

    for (PageRowDeletedListener listener : v)
    {
      listener.pageRowDeleted(row);
    }
  }
}
