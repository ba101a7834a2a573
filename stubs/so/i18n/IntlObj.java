/*
 * Stand-in for the so.i18n part of the so.kernel host framework: not the framework itself, only
 * what this library calls of it.
 */
package so.i18n;

import java.io.Serializable;

/**
 * A message of a bundle. The stand-in has no translations, so a message reads as its key.
 */
public class IntlObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String bundle;
    private final String key;

    public IntlObj(String bundle, String key) {
        this.bundle = bundle;
        this.key = key;
    }

    public static String createMessage(String bundle, String message) {
        return message;
    }

    @Override
    public String toString() {
        return createMessage(bundle, key);
    }
}
