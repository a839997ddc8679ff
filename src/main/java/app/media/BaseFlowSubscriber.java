/*
 * Abstract FlowCollector base with no fields or methods of its own.
 */
package app.media;

public abstract class BaseFlowSubscriber implements FlowCollector {
}
