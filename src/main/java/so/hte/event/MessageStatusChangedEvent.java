/*
 * Immutable notice that a message status changed at a row and column of a DataPage, delivered to
 * MessageStatusListener. The page is the event source, so getDataPage casts getSource back to
 * DataPage.
 */
package so.hte.event;

import java.util.EventObject;

import so.hte.DataPage;
import so.i18n.IntlObj;

public class MessageStatusChangedEvent extends EventObject{
  private static final long serialVersionUID = 7366652509330859136L;
  private final int row;
  private final int column;
  private final int status;
  private final IntlObj message;

  /**
   * Note the argument order: message comes before newStatus, and getMessageStatus returns that new
   * status.
   */
  public MessageStatusChangedEvent(DataPage source, int row, int column, IntlObj message, int newStatus) {
    super(source);
    this.row = row;
    this.column = column;
    this.status = newStatus;
    this.message = message;
  }

  public DataPage getDataPage(){
    return (DataPage)getSource();
  }

  public IntlObj getMessage(){
    return message;
  }

  public int getMessageStatus(){
    return status;
  }

  public int	getRow(){
    return row;
  }

  public int getColumn(){
    return column;
  }

}
