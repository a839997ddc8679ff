/*
 * Empty abstract base whose subclasses inherit the FlowCollector interface and must implement it.
 */
package app.core;

public abstract class AbstractStreamSink implements FlowCollector {
}
