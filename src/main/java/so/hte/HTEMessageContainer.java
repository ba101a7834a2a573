/*
 * Declares an empty class with no fields or methods of its own.
 */
package so.hte;

public class HTEMessageContainer
{
}
