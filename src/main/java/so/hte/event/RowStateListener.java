/*
 * Callback that receives a RowStateEvent for a table row.
 */
package so.hte.event;

public interface RowStateListener{
    void rowStateChanged(RowStateEvent evt);
}
