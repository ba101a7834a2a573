package so.hte;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import so.i18n.IntlObj;
import so.kernel.Util;

/**
 * This is the base for all column restrictions. Clients implement the matching,
 * the where statement and the parameter counts.
 */
public abstract class ColumnRestriction implements Serializable {
    private static final long serialVersionUID = -3183376584111446325L;

    private DataRestriction restr;

    private IntlObj name = null;
    /**
     * Stays -1 until setColumnIndex is called.
     */
    private int columnNumber = -1;

    // external parameters are set by the outside world, for example - when the user writes down the parameter in text edit.
    private final List<Object> externalParameters = new ArrayList<Object>();
    /**
     * Guards only externalParameters; the other fields are not locked.
     */
    protected final ReadWriteLock lock = new ReentrantReadWriteLock();

    public abstract boolean matches(Object obj);

    public abstract String getWhereStatement();

    // ---------------- parameters (external & internal)

    public abstract int getExternalParameterNumber();
    public abstract int getInternalParameterNumber();

    public abstract Object getInternalParameter(int i);

    /**
     * Binds this column restriction to its data restriction; it can be bound only once.
     * @param restr
     */
    public void setRestriction(DataRestriction restr) {
        // Binding again to the same restriction is allowed; binding to a different one asserts.
        if (this.restr != null && restr != this.restr)
            Util._assert(false, "The restriction is already added");

        this.restr = restr;
    }

    public DataRestriction getRestriction() { return restr; }

    public void setExternalParameter(int i, Object parameter) {
        lock.writeLock().lock();
        try {
            // grow the list so that the index exists
            while (i >= 0 && externalParameters.size() <= i)
                externalParameters.add(null);
            externalParameters.set(i, parameter);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public Object getExternalParameter(int i) {
        lock.readLock().lock();
        try {
            // SERVER IMPORTANT - this should be changed with throwing an exception!
            if (externalParameters.size() <= i)
                return null;
            return externalParameters.get(i);
        } finally {
            lock.readLock().unlock();
        }
    }

    public IntlObj getExternalParameterHumanName(int i) {
        // Indices above the parameter count throw.
        if (i > getExternalParameterNumber())
            throw new InvalidParameterException("The external parameters are only "+getExternalParameterNumber()+", "+i+"-th used!");

        // Requires a bound restriction; without a D_HTE document the name is "-undefined-",
        // otherwise the column id at i.
        D_HTE hte = restr.get_D_HTE();
        String value = "-undefined-";
        if (hte != null)
            value = hte.getColumnIdAt(i);
        return new IntlObj("hte", value);
    }

    public IntlObj getHumanName() { return name; }
    public void setHumanName(IntlObj name) { this.name = name; }

    public void setColumnIndex(int number) { columnNumber = number; }
    public int getColumnIndex() { return columnNumber; }

    public D_HTE get_D_Hte() {
        // Requires setRestriction to have been called.
        return restr.get_D_HTE();
    }

    protected abstract String getToString();

    @Override
    public String toString() {
        return getToString();
    }
}
