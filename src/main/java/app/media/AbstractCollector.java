/*
 * Abstract base for FlowCollector implementations; it adds no members of its own.
 */
package app.media;

public abstract class AbstractCollector implements FlowCollector {
}
