package so.hte;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import so.hte.event.RowStateEvent;
import so.hte.event.RowStateListener;

/**
 * Row of cell values plus a start/end interval, with the original values kept beside the current
 * ones. The change state is derived by comparing the two.
 */
public final class TableRow implements Externalizable, Cloneable {
    private static final long serialVersionUID = -3183376584113246325L;
    public enum State {
        ROW_UNCHANGED,
        ROW_INSERTED,
        ROW_UPDATED,
        ROW_DELETED
    };
    
   /**
    * Externalizable reading requires this public no-argument constructor.
    */
   public TableRow() {
    }
    
    public TableRow( int size ) {
        // A sized row with no originals, so it reports ROW_INSERTED.
        this.cells = new Object[size];
    }
    
    /**
     * Create table row with original/modified cells and start/end dates.
     * @param   originalValues Original table row contents.
     * @param   startDate Start time for the row.
     * @param   endDate End time for the row
     */
    public TableRow( Object[] originalValues, Date startDate, Date endDate ) {
        // The caller's array becomes the original cells. Cells get a copy of that array sharing
        // the same element objects, so every cell starts identical to its original.
        originalCells = originalValues;
        cells = new Object[originalValues.length];
        System.arraycopy( originalCells, 0, cells, 0, cells.length );
        startTime = startDate;
        endTime = endDate;
        originalStartTime = startTime;
        originalEndTime = endTime;
    }
    
    /**
     * Clone all data.
     */
    public Object clone() {
        // Arrays and dates are copied; the cell objects themselves are shared.
        Object[] oc = originalCells;
        if (oc != null) {
            oc = oc.clone();
        }
        Object[] c = cells;
        if (c != null) {
            c = c.clone();
        }
        Date os = originalStartTime;
        if (os != null) {
            os = (Date)os.clone();
        }
        Date oe = originalEndTime;
        if (oe != null) {
            oe = (Date)oe.clone();
        }
        Date s = startTime;
        if (s != null) {
            // An unchanged date stays one object with its original, as getChangeStatus expects.
            s = s == originalStartTime ? os : (Date)s.clone();
        }
        Date e = endTime;
        if (e != null) {
            e = e == originalEndTime ? oe : (Date)e.clone();
        }

        try {
            // The clone starts without listeners, as a row read from a stream, and with its own set
            // event.
            TableRow row = (TableRow)super.clone();
            row.listeners = null;
            row.setEvent = new RowStateEvent( row, State.ROW_UPDATED, 0);
            row.originalCells = oc;
            row.cells = c;
            row.originalStartTime = os;
            row.originalEndTime = oe;
            row.startTime = s;
            row.endTime = e;
            return row;
        } catch (CloneNotSupportedException ex) {
            // Not reached, since the class implements Cloneable.
            return null;
        }
    }

    /**
     * Clone row without original cell values, so the copy is marked as inserted.
     */
    public TableRow replicate() {
        Object[] c = cells;
        if (c != null) {
            c = c.clone();
        }
        Date os = originalStartTime;
        if (os != null) {
            os = (Date)os.clone();
        }
        Date oe = originalEndTime;
        if (oe != null) {
            oe = (Date)oe.clone();
        }
        Date s = startTime;
        if (s != null) {
            s = (Date)s.clone();
        }
        Date e = endTime;
        if (e != null) {
            e = (Date)e.clone();
        }
        
        try {
            TableRow row = (TableRow)super.clone();
            // Without original cells the copy reports ROW_INSERTED, while its original dates are
            // kept. Like a clone, it starts without listeners and with its own set event.
            row.listeners = null;
            row.setEvent = new RowStateEvent( row, State.ROW_UPDATED, 0);
            row.originalCells = null;
            row.cells = c;
            row.originalStartTime = os;
            row.originalEndTime = oe;
            row.startTime = s;
            row.endTime = e;
            return row;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }
    
    /**
     * Get row status.
     * @return Row status.
     */
    public State getChangeStatus () {
        // Insertion is checked first, so a row with neither original nor current cells reports
        // ROW_INSERTED.
        if (originalCells == null)
            return State.ROW_INSERTED;
        if (cells == null)
            return State.ROW_DELETED;
        for (int i = 0; i < cells.length; i++
        ) {
            // Cells and dates are compared by reference. Because set keeps the original object for
            // an equal value, such a cell still counts as unchanged.
            if (cells[i] != originalCells[i])
                return State.ROW_UPDATED;
        }
        if (startTime != originalStartTime) {
            return State.ROW_UPDATED;
        }
        if (endTime != originalEndTime) {
            return State.ROW_UPDATED;
        }
        return State.ROW_UNCHANGED;
    }

    /**
     * Compare tables rows by comparing the cell values.
     * @param   obj Row to compare to.
     * @return  True if row cell values are equal.
     */
    public boolean equals( Object obj ) {
        if (!(obj instanceof TableRow)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        TableRow row = (TableRow)obj;
        
        // If this row is deleted, then it is equal only to another deleted row.
        if (this.isStatusDeleted()) {
            // Any two deleted rows are equal, whatever their dates.
            return row.isStatusDeleted();
        }
        
        if (row.size() != size()) {
            return false;
        }
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == null) {
                if (row.cells[i] != null) {
                    return false;
                }
            }
            else {
                if (!cells[i].equals( row.cells[i] )) {
                    return false;
                }
            }
        }
        
        // Comapre also row date fields.
        if (!eq( row.startTime, startTime )) {
            // Dates are compared by their time values.
            return false;
        }
        if (!eq( row.endTime, endTime )) {
            return false;
        }
        
        // Rows are equal.
        return true;
    }
    
    /**
     * Compare rows comparing only key columns. Two rows are equal if all key values are equal.
     * @param   row Row to compare to.
     * @param   doc Host document used to get list of the key columns.
     * @return  True if row key values are equal.
     */
    public boolean equalsKeyColumns( TableRow row, D_HTE doc ) {
        if (row == this) {
            return true;
        }
        
        // If this row is deleted, then it is equal only to another deleted row.
        if (this.isStatusDeleted()) {
            return row.isStatusDeleted();
        }
        
        if (row.size() != size()) {
            return false;
        }
        for (int i = 0; i < cells.length; i++) {
            // Match only key columns.
            if (doc.isKey( i )) {
                // Only cells at key column indexes are compared; dates are ignored.
                if (cells[i] == null) {
                    if (row.cells[i] != null) {
                        return false;
                    }
                }
                else
                    if (!cells[i].equals( row.cells[i] )){
                        return false;
                    }
            }
        }
        
        // Rows are equal.
        return true;
    }
    
    /**
     * Mark this row as deleted.
     */
    public void delete(){
        cells = null;
    }
    
    /**
     * Check row status.
     * @return True if the row was marked as deleted.
     */
    public boolean isStatusDeleted() {
        return cells == null;
    }
    
    /**
     * Check row status.
     * @return True if the row was marked as inserted.
     */
    public boolean isStatusInserted() {
        return originalCells == null;
    }
    
    /**
     * Get row size.
     * @return Row size, i.e. table columns count, or 0 for a deleted row.
     */
    public int size () {
        // A deleted row reports 0, which moves its integral date indexes to 0 and 1.
        return isStatusDeleted() ? 0 : cells.length;
    }
    
    /**
     * Get row size with integral columns.
     * @return Row size, i.e. table columns + 2 integral columns.
     */
    public int getIntegralSize () {
        // Row length with 2 date values
        return size() + 2;
    }
    
    /**
     * Returns cell value also from hidden columns.
     * @param ndx   Column index. Column tail is reserved for dates.
     * @return  Cell value at the column.
     */
    public Object getIntegralValueAt ( int ndx ) {
        // Integral layout puts cells first, then start time at size() and end time at size()+1.
        // With 3 cells the dates sit at 3 and 4, and the integral size is 5. Any other index gives
        // null.
        if (ndx < size()) {
            return get( ndx );
        } 
        else if (ndx == size()) {
            return getStartTime();
        } 
        else if (ndx == size()+1) {
            return getEndTime();
        }
        else {
            return null;
        }
    }

    /**
     * Get element from the table row.
     * @param i Column number.
     * @return  Object object from the column.
     */
    public Object get( int i ) {
        // Check status.
        if (isStatusDeleted()) {
            throw new IllegalStateException( "Cannot get elements in deleted row!" );
        }
        
        return cells[i];
    }
    
    /**
     * Get original element from the table row.
     * @param i Column number.
     * @return  Original object from the column or NULL for an inserted row.
     */
    public Object getOriginal( int i ) {
        return originalCells == null ? null : originalCells[i];
    }
    
    /* Compare two objects. */
    private boolean eq (Object first, Object second) {
    	if (first == null)
    		return (second == null);
    	else {
    		// Numbers of different types are compared by their double values.
    		if (first instanceof Number && second instanceof Number) {
    			// Numbers of different types compare by double value, so Integer 1 and Double 1.0
    			// are equal. A number against null is not equal.
    			double firstNumber = ((Number)first).doubleValue();
    			double secondNumber = ((Number)second).doubleValue();
    			return (firstNumber == secondNumber); 
    		} 
    		// Compare as usual.
    		return first.equals(second);
    	}    	
    }
    
    /**
     * Transient, so the field initializer rebuilds it when the no-argument constructor runs before
     * stream reading.
     */
    private transient RowStateEvent setEvent = new RowStateEvent( this, State.ROW_UPDATED, 0);
    
    /**
     * Set element to the table row.
     * @param i     Column number.
     * @param obj   New value for the column.
     * @return  True if the cell value was modified by this method.
     */
    public boolean set( int i, Object obj ) {
        // Fire notification. 
        fireRowStateEvent( setEvent);
        
        // Check status.
        if (isStatusDeleted()) {
            // Listeners have already been notified before this check. That happens even when the
            // row is deleted and the call throws, and when the value does not change.
            throw new IllegalStateException( "Cannot set elements in deleted row!" );
        }
        
        // Retain original object.
        if (originalCells != null && originalCells[i] != null && originalCells[i].equals( obj )) {
            // Keeping the original instance for an equal value lets getChangeStatus, which
            // compares by reference, see the cell as unchanged again.
            obj = originalCells[i];
        }
        
        // The result uses the number-aware comparison, so replacing 1 with 1.0 reports no change
        // while the stored object still changes.
        boolean res = !eq( cells[i], obj );
        cells[i] = obj;
        return res;
    }
    
    /**
     * Set integral element to the table row.
     * @param ndx   Column number.
     * @param obj   New value for the column.
     * @return  True if the cell value was modified by this method.
     */
    public boolean setIntergralValueAt( int ndx, Object obj ) {
        if (ndx < size()) {
            return set(ndx, obj);
        } 
        else if (ndx == size()) {
            // obj must be a Date or null here. Indexes past the end time return false and change
            // nothing.
            return setStartTime((Date)obj);
        } 
        else if (ndx == size()+1) {
            return setEndTime((Date)obj);
        }
        else {
            return false;
        }
    }

    /**
     * Writes row to the supplied stream.
     * @param   out Output stream to write row to.
     * @throws  java.io.IOException
     */
    public void writeExternal ( ObjectOutput out ) throws IOException {
        // 1. Save interval start and end date.
        out.writeObject( startTime );
        // Order must match readExternal: current dates, original dates, current cells, then
        // original cells.
        out.writeObject( endTime );
        
        // 2. Save original interval start and end date.
        out.writeObject( getOriginalStartTime() );
        out.writeObject( getOriginalEndTime() );

        // 3. Save other fields.
        out.writeObject( cells );
        out.writeObject( originalCells );
    }
    
    /**
     * Reads row from the supplied stream.
     * @param   in Input stream to read row from.
     * @throws  java.io.IOException
     */
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
        // 1. Read interval start and end date.
        startTime = (Date) in.readObject();
        // Read order matches writeExternal. With Java object streams, an object written twice
        // comes back as one shared object, so the reference-based change checks survive a round
        // trip.
        endTime = (Date) in.readObject();

        // 2. Read original interval start and end date.
        originalStartTime = (Date) in.readObject();
        originalEndTime = (Date) in.readObject();
        
        // 3. Read other fields.
	    cells  = (Object[]) in.readObject();
	    originalCells = (Object[]) in.readObject();
    }

    /**
     * Set row interval start date.
     * @param   date New interval start date.
     * @return  True if the method modifies the interval start date.
     */
    public boolean setStartTime( final Date date ) {
        // Date equality is by time value. The given object is stored even when equal, which can
        // still make getChangeStatus report ROW_UPDATED.
        boolean res = !eq( date, startTime );
        startTime = date;
        return res;
    }
    /**
     * Get table row start date.
     * @return Row start date.
     */
    public Date getStartTime() {
        return startTime;
    }
    
    /**
     * Set data end date for the row.
     * @param   date New interval end date.
     * @return  True if the method modifies the interval end date.
     */
    public boolean setEndTime( final Date date ) {
        boolean res = !eq( date, endTime );
        endTime = date;
        return res;
    }
    
    public Date getEndTime() {
        return endTime;
    }
    /**
     * Get original end date for the row.
     * @return  Row original end date.
     */
    public Date getOriginalEndTime() {
        return originalEndTime;
    }
    /**
     * Get original start date for the row.
     * @return  Row original start date.
     */
    public Date getOriginalStartTime() {
        return originalStartTime;
    }

    /* Listeners collection */
    protected transient List<RowStateListener> listeners = null;
    
    /**
     * Register row state listener.
     * @param listener  Listener to register.
     */
    public void addRowStateListener (RowStateListener listener) {
        // The list is created on first registration. It is transient, so it is absent after
        // reading from a stream.
        if (listeners == null) listeners = new ArrayList<RowStateListener>();
        listeners.add(listener);
    }

    /**
     * Remove row state listener.
     * @param listener  Listener to remove.
     */
    public void removeRowStateListener (RowStateListener listener) {
        if (listeners == null) return;
        listeners.remove(listener);
    }

    /**
     * Fire event to all listeners.
     * @param   evt Table row state event.
     */
    public void fireRowStateEvent (RowStateEvent evt) {
        if (listeners == null) return;
        for (int i=0;i<listeners.size();i++) {
            RowStateListener listener = listeners.get(i);
            // Listeners are called in registration order.
            listener.rowStateChanged(evt);
        }
    }

	public void applyChanges() {
		// Originals now take a copy of the current cells and the current dates, so the row reports
		// ROW_UNCHANGED until the next change.
		originalCells = cells == null ? null : cells.clone();
		originalStartTime = startTime;
		originalEndTime = endTime;
	}

    // Original column values.
    private Object[] originalCells = null;
    // Column values.
    private Object[] cells = null;

    // Original date interval.
    private Date originalStartTime;
    private Date originalEndTime;
    // Current date interval.
    private Date startTime;
    private Date endTime;
}
