/*
 * Immutable event whose source is the TableRow concerned, carrying a State and a number.
 */
package so.hte.event;

import java.util.EventObject;

import so.hte.TableRow;

public class RowStateEvent extends EventObject{
    private static final long serialVersionUID = -1347619948878405496L;
    private final TableRow.State state;
    private final int number;

    public RowStateEvent(TableRow row, TableRow.State state, int number){
	super(row);
	this.state = state;
	this.number = number;
    }

    public TableRow.State getState(){
	return state;
    }

    /**
     * Returns the number passed to the constructor, unchanged.
     */
    public int getNuber(){
	return number;
    }

    /**
     * Each helper tests the state against a single constant.
     */
    public boolean isStateDeleted(){
	return state == TableRow.State.ROW_DELETED;
    }

    public boolean isStateUpdated(){
	return state == TableRow.State.ROW_UPDATED;
    }
}
