package so.hte;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import so.i18n.IntlObj;
import so.kernel.core.Document;

/**
 * Restriction that can be used to load concrete data record from database
 */
public class DataRestriction extends AbstractRestriction
{

  private static final long serialVersionUID = -3183376584111946325L;

  // human readable name of the restriction
  private IntlObj name = null;

  /**
   * Creates empty restriction
   */
  public DataRestriction(Document doc)
  {
    super(doc);
  }

  /**
   * Creates empty restriction with static prefix
   */
  public DataRestriction()
  {
    // Goes through the String constructor, so the name becomes IntlObj("hte", "Data: ").
    this(null, "Data: ");
  }

  /**
   * Construct parameter restriction
   *
   * @param name param name (used in user interface)
   */
  public DataRestriction(Document doc, IntlObj name)
  {
    this(doc);
    this.name = name;
  }

  /**
   * Construct parameter restriction
   *
   * @param name param name (used in user interface)
   */
  public DataRestriction(Document doc, String name)
  {
    this(doc, new IntlObj("hte", name));

  }

  /**
   * Mapping for specific columns.
   */
  private final Map<Integer, ColumnRestriction> columnRestrictions = new ConcurrentHashMap<Integer, ColumnRestriction>();

  /**
   * Determines if some row matches restrictions.
   *
   * @param row row to test
   * @return true when every column restriction matches the row
   */
  public boolean matches(TableRow row)
  {
    // A column without a restriction always passes, so an empty map matches every row; the row's
    // own cells are checked, so a restriction without a document matches too.
    for (int i = 0; i < row.size(); i++)
    {
      Object obj = row.get(i);

      if (getColumnRestriction(i) != null)
      {
        ColumnRestriction r = getColumnRestriction(i);
        if (!r.matches(obj))
          return false;
      }

    }
    return true;
  }

  public IntlObj getHumanName()
  {
    return name;
  }

  /**
   * Sets column restriction
   */
  public void setColumnRestriction(int cellNumber, ColumnRestriction restriction)
  {
    // The restriction is bound to this instance and its column before being stored; an existing
    // restriction for the column is replaced.
    restriction.setRestriction(this);
    restriction.setColumnIndex(cellNumber);
    columnRestrictions.put(cellNumber, restriction);
  }

  public void setColumnRestriction(String columnId, ColumnRestriction restriction)
  {
    setColumnRestriction(get_D_HTE().getColumnIndex(columnId), restriction);
  }

  /**
   * Equals restriction
   */
  public void cr_Equals(int cellNumber, Object obj)
  {
    setColumnRestriction(cellNumber, new CR_Equal(obj));
  }

  /**
   * Equals restriction
   */
  public void cr_Equals(String cellName, Object obj)
  {
    setColumnRestriction(cellName, new CR_Equal(obj));
  }

  /**
   * Gets restriction according cell number
   *
   * @param cellNumber cell number to get restriction from
   * @return restriction associated with given cell number
   */
  public ColumnRestriction getColumnRestriction(int cellNumber)
  {
    return columnRestrictions.get(cellNumber);
  }

  /**
   * getRestrictedColumnNumberOrder
   *
   * @return int[]
   */
  public int[] getRestrictedColumnNumberOrder()
  {
    // The order is the map's iteration order, not the order restrictions were set.
    Set<Integer> set = columnRestrictions.keySet();
    int[] res = new int[columnRestrictions.size()];
    int i = 0;
    for (Integer k : set)
    {
      res[i++] = k;
    }
    return res;
  }

  /**
   * Writes external with column restrictions and name
   *
   * @param out object output stream
   */
  public void writeExternal(ObjectOutput out) throws IOException
  {
    // readExternal reads the map and then the name, so this order must match.
    out.writeObject(columnRestrictions);
    out.writeObject(name);
  }

  /**
   * @see
   * java.io.Externalizable#readExternal(java.io.ObjectInput)
   */
  @SuppressWarnings("unchecked")
  public void readExternal(ObjectInput in)
          throws IOException, ClassNotFoundException
  {
    columnRestrictions.clear();
    columnRestrictions.putAll((Map<Integer, ColumnRestriction>) in.readObject());
    name = (IntlObj) in.readObject();
  }

  /**
   * readExternalFromPreferences
   *
   * @param in ObjectInput
   * @throws IOException
   * @throws ClassNotFoundException
   */
  @SuppressWarnings("unchecked")
  public void readExternalFromPreferences(ObjectInput in)
          throws IOException, ClassNotFoundException
  {
    Map<Integer, ColumnRestriction> storedRestrictions = (Map<Integer, ColumnRestriction>) in.readObject();
    IntlObj storedName = (IntlObj) in.readObject();
    readExternalFromPreferences(storedRestrictions, storedName);
  }

  /**
   * readExternalFromPreferences
   *
   * @param src restriction to take column restrictions and name from
   * @throws IOException
   * @throws ClassNotFoundException
   */
  final void readExternalFromPreferences(DataRestriction src)
          throws IOException, ClassNotFoundException
  {
    readExternalFromPreferences(src.columnRestrictions, src.name);
  }

  /**
   * readExternalFromPreferences
   *
   * @param storedRestrictions stored column restrictions
   * @param storedName stored name, used when no name is set
   * @throws IOException
   * @throws ClassNotFoundException
   */
  void readExternalFromPreferences(Map<Integer, ColumnRestriction> storedRestrictions, IntlObj storedName)
          throws IOException, ClassNotFoundException
  {
    // With no restrictions yet, all stored ones are taken. Otherwise the current keys decide: keys
    // missing from the stored map are removed, keys present in both keep the current object but
    // get the stored external parameters, and stored keys not present here are not added. Removing
    // while iterating is allowed by ConcurrentHashMap.
    if (!columnRestrictions.isEmpty())
    {
      for (Map.Entry<Integer, ColumnRestriction> entry : columnRestrictions.entrySet())
      {
        Integer key = entry.getKey();
        ColumnRestriction r1 = storedRestrictions.get(key);
        ColumnRestriction rest = entry.getValue();
        if (r1 == null && rest != null)
        {
          columnRestrictions.remove(key);
        }
        else if (r1 != null && rest == null)
        {
          columnRestrictions.put(key, r1);
        }
        else if (r1 != null && rest != null)
        {
          // The count comes from the current restriction, while values are read from the stored
          // one at the same indices.
          for (int i = 0; i < rest.getExternalParameterNumber(); i++)
          {
            rest.setExternalParameter(i, r1.getExternalParameter(i));
          }
        }
      }
    }
    else
    {
      columnRestrictions.putAll(storedRestrictions);
    }
    // A name already set wins over the stored one.
    if (name == null)
    {
      name = storedName;
    }

  }

  @Override
  public String toString()
  {
    // For two restrictions the text reads "class so.hte.DataRestriction: p1" plus the first
    // restriction, then " and p2" plus the second, in map iteration order.
    StringBuilder buf = new StringBuilder(this.getClass().toString() + ": ");
    int i = 0;
    for (ColumnRestriction cr : columnRestrictions.values())
    {
      if (i > 0)
        buf.append(" and ");
      buf.append("p" + ++i);
      buf.append(cr.toString());
    }
    return buf.toString();
  }
}
