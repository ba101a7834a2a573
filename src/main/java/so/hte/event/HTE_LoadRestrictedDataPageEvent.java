/*
 * Carries a restriction to the server under the HTE_LOAD_VIEW code and brings the loaded page back
 * in the same data set. The constructor wraps the restriction in a new DataSet under the field
 * "Restriction". The page is kept as the data set's own content, and an optional int under
 * "marker" sits beside it. setRestriction and setMarker first look the field up and reuse it if
 * present, adding it only when absent.
 */
package so.hte.event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import so.hte.AbstractRestriction;
import so.hte.C_HTE;
import so.hte.RestrictedDataPage;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.events.ServerEvent;

public class HTE_LoadRestrictedDataPageEvent extends ServerEvent{
    private static final long serialVersionUID = -3183376584112046325L;

  /**
   * Passing null builds a fresh wrapper; a non-null existing set is returned as is, and the
   * restriction is not written into it.
   */
  private static DataSet getRestrictionWrapper(AbstractRestriction rest, DataSet existing){
    DataSet wrapper = existing;
    if (existing == null){
      wrapper = new DataSet();
      wrapper.add("Restriction").tryToSetContent(rest);
    }
    return wrapper;
  }
  public HTE_LoadRestrictedDataPageEvent(AbstractRestriction source){
    super(getRestrictionWrapper(source, null), C_HTE.HTE_LOAD_VIEW);
  }

  /**
   * The page is the wrapper's top-level content, separate from the named fields, so cleanPage
   * clears it without touching the restriction or marker.
   */
  public RestrictedDataPage getPage(){
    return (RestrictedDataPage)getDataSet().getContent();
  }

  public void setPage(RestrictedDataPage page){
    getDataSet().tryToSetContent(page);
  }

  public AbstractRestriction getRestriction(){
    DataField df = getDataSet().de("Restriction");
    if (df == null) return null;
    return (AbstractRestriction)df.getContent();
  }

  public void setMarker(int marker){
    DataField field = getDataSet().de("marker");
    if (field != null) field.tryToSetContent(marker);
    else
      getDataSet().add("marker").tryToSetContent(marker);
  }

  /**
   * Returns 0 when setMarker was never called.
   */
  public int getMarker(){
    DataField df = getDataSet().de("marker");
    if (df == null) return 0;
    return df.getInt(0);
  }

  public void setRestriction(AbstractRestriction rest){
    DataField field = getDataSet().de("Restriction");
    if (field != null) field.tryToSetContent(rest);
    else
      getDataSet().add("Restriction").tryToSetContent(rest);
  }

  public void cleanPage(){
    setPage(null);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
  }
  private void writeObject(ObjectOutputStream out) throws IOException{
  }

}
