/*
 * Update event that also records a first flag, fixed in the constructor; it is sent under the same
 * HTE_SAVE_VIEW code, with the page wrapped as in its parent class.
 */
package so.hte.event;

import so.hte.RestrictedDataPage;

public class HTE_UpdateRestrictedDataPageReplaceEvent extends HTE_UpdateRestrictedDataPageEvent {
    private static final long serialVersionUID = -3183376584112146326L;
    
    private final boolean first; 
    public HTE_UpdateRestrictedDataPageReplaceEvent(RestrictedDataPage source, boolean first) {
	super(source);
	this.first = first;
    }
    
    public boolean isFirst(){
	return first;
    }
}
