/*
 * Callback that takes the index of a deleted page row.
 */
package so.hte.event;

public interface PageRowDeletedListener {
    void pageRowDeleted(int indx);
}
