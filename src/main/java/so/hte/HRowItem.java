/*
 * Holds a fixed number of arbitrary values addressed by column index; the size is set once, and
 * any index outside it throws ArrayIndexOutOfBoundsException.
 */
package so.hte;

import java.io.Serializable;

/**
 * Строка из фиксированного числа значений
 */
public class HRowItem implements Serializable
{
  
private static final long serialVersionUID = 7995159206621400874L;

    private final Object[] value;

    public HRowItem(int columnCount)
    {
        value = new Object[columnCount];
    }

    public void set(Object aValue, int index)
    {
        value[index] = aValue;
    }

    public Object get(int index)
    {
        return value[index];
    }

    public int size()
    {
        return value.length;
    }
}
