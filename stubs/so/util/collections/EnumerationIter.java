/*
 * Stand-in for the so.util part of the so.kernel host framework: not the framework itself, only
 * what this library calls of it.
 */
package so.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An enumeration over an iterator.
 */
public class EnumerationIter<T> implements Enumeration<T> {
    private final Iterator<T> iterator;

    public EnumerationIter(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    public boolean hasMoreElements() {
        return iterator.hasNext();
    }

    public T nextElement() {
        return iterator.next();
    }
}
