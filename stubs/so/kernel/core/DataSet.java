/*
 * Stand-in for the so.kernel host framework: not the framework itself, only what this library
 * calls of it.
 */
package so.kernel.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A field that also holds named child fields and data sets.
 */
public class DataSet extends DataField implements Cloneable {
    private static final long serialVersionUID = 1L;

    private LinkedHashMap<String, DataField> children = new LinkedHashMap<String, DataField>();

    public DataSet() {
        this(null);
    }

    public DataSet(String name) {
        super(name);
    }

    /**
     * Makes a new field under the name and returns it.
     */
    public DataField add(String name) {
        DataField field = new DataField(name);
        children.put(name, field);
        return field;
    }

    /**
     * Adds a field under the name.
     */
    public void tmp(String name) {
        add(name);
    }

    /**
     * Returns the field with the name, or null.
     */
    public DataField de(String name) {
        return children.get(name);
    }

    /**
     * Keeps the data set under its own name.
     */
    public void addLink(DataSet set) {
        children.put(set.name, set);
    }

    public DataSet ds(String name) {
        return (DataSet) children.get(name);
    }

    public DataSet getDataSet(String name) {
        return ds(name);
    }

    /**
     * A copy holding the same content and the same children.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            DataSet copy = (DataSet) super.clone();
            copy.children = (LinkedHashMap<String, DataField>) children.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
