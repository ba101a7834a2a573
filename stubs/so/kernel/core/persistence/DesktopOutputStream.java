/*
 * Stand-in for the so.kernel host framework: not the framework itself, only what this library
 * calls of it.
 */
package so.kernel.core.persistence;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * The object stream a desktop is saved to.
 */
public class DesktopOutputStream extends ObjectOutputStream {
    public DesktopOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
