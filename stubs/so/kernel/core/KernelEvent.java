/*
 * Stand-in for the so.kernel host framework: not the framework itself, only what this library
 * calls of it.
 */
package so.kernel.core;

import java.io.Serializable;

/**
 * An event of a type, raised by a document or, with a null source, by no document.
 */
public class KernelEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private final transient Document source;
    private final int type;

    public KernelEvent(Document source, int type) {
        this.source = source;
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
