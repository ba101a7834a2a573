/*
 * Stand-in for the so.kernel host framework: not the framework itself, only what this library
 * calls of it.
 */
package so.kernel.core;

/**
 * The document type that restrictions and events refer to.
 */
public abstract class Document {
}
