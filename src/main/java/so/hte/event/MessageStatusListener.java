/*
 * Callback that receives a MessageStatusChangedEvent describing a changed message status.
 */
package so.hte.event;

public interface MessageStatusListener{
  void messageStatusChanged(MessageStatusChangedEvent evt);
}
