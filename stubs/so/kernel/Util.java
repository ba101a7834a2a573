/*
 * Stand-in for the so.kernel host framework: not the framework itself, only what this library
 * calls of it.
 */
package so.kernel;

public final class Util {
    private Util() {
    }

    public static void _assert(boolean condition) {
        _assert(condition, "Assertion failed");
    }

    /**
     * Throws AssertionError with the message when the condition is false.
     */
    public static void _assert(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
