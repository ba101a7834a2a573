/*
 * Stand-in for the so.kernel host framework: not the framework itself, only what this library
 * calls of it.
 */
package so.kernel;

public final class Global {
    private Global() {
    }

    /**
     * True where this program runs as a client, set by the system property so.kernel.client.
     */
    public static boolean isClient() {
        return Boolean.getBoolean("so.kernel.client");
    }
}
