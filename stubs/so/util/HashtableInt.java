/*
 * Stand-in for the so.util part of the so.kernel host framework: not the framework itself, only
 * what this library calls of it.
 */
package so.util;

import java.util.Collection;
import java.util.Hashtable;

/**
 * A synchronized table keyed by int.
 */
public class HashtableInt<T> {
    private final Hashtable<Integer, T> table = new Hashtable<Integer, T>();

    public T get(int key) {
        return table.get(key);
    }

    public T put(int key, T value) {
        return table.put(key, value);
    }

    public Collection<T> values() {
        return table.values();
    }
}
