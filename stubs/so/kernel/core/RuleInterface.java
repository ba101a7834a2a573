/*
 * Stand-in for the so.kernel host framework: not the framework itself, only what this library
 * calls of it.
 */
package so.kernel.core;

/**
 * A rule that the framework runs for an event.
 */
public interface RuleInterface {
    void execute(KernelEvent e);
}
