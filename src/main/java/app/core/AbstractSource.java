/*
 * Abstract base for ContentSource with no members; subclasses supply the whole implementation.
 */
package app.core;

public abstract class AbstractSource implements ContentSource {
}
