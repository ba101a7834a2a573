/*
 * Stand-in for the so.kernel host framework: not the framework itself, only what this library
 * calls of it.
 */
package so.kernel.core;

import java.io.Serializable;

/**
 * A named field holding one content object.
 */
public class DataField implements Serializable {
    private static final long serialVersionUID = 1L;

    final String name;
    private Object content;

    DataField(String name) {
        this.name = name;
    }

    public void tryToSetContent(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }

    /**
     * Returns the content as an int, or the default when the content is no number.
     */
    public int getInt(int defaultValue) {
        return content instanceof Number ? ((Number) content).intValue() : defaultValue;
    }
}
