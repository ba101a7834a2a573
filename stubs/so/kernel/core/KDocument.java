/*
 * Stand-in for the so.kernel host framework: not the framework itself, only what this library
 * calls of it.
 */
package so.kernel.core;

import java.awt.GraphicsEnvironment;
import java.io.IOException;

import so.kernel.core.persistence.DesktopOutputStream;

/**
 * A document with its own data set. The host constructs it and then calls define().
 */
public abstract class KDocument extends Document {
    private final DataSet normal;

    public KDocument(String name) {
        normal = new DataSet(name);
    }

    /**
     * Defines the document's content; the stand-in has nothing of its own to define.
     */
    public void define() {
    }

    /**
     * Returns the document's own data set.
     */
    public DataSet getNormal() {
        return normal;
    }

    /**
     * Writes the document's data set to the desktop stream.
     */
    public void saveDesktop(DesktopOutputStream dos) throws IOException {
        dos.writeObject(normal);
    }

    /**
     * The user interface is up only where a display is available.
     */
    public boolean isDocumentGUIInitDone() {
        return !GraphicsEnvironment.isHeadless();
    }
}
