/*
 * Abstract FlowCollector base that adds no members of its own.
 */
package app.media;

public abstract class AbstractSinkCollector implements FlowCollector {
}
