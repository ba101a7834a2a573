/*
 * Sends a page to the server under the HTE_SAVE_VIEW code; the page becomes the content of a new
 * DataSet, and getPage casts that content back.
 */
package so.hte.event;

import so.hte.C_HTE;
import so.hte.RestrictedDataPage;
import so.kernel.core.DataSet;
import so.kernel.core.events.ServerEvent;

public class HTE_UpdateRestrictedDataPageEvent extends ServerEvent{
    private static final long serialVersionUID = -3183376584112146325L;

  /**
   * A fresh wrapper is built for each event.
   */
  private static DataSet getWrapper(RestrictedDataPage rest){
    DataSet wrapper = new DataSet();
    wrapper.tryToSetContent(rest);
    return wrapper;
  }

  public HTE_UpdateRestrictedDataPageEvent(RestrictedDataPage source){
    super(getWrapper(source), C_HTE.HTE_SAVE_VIEW);

  }
  public RestrictedDataPage getPage(){
    return (RestrictedDataPage)getData().getContent();
  }

}
