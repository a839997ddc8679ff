/*
 * Adds nothing to FlowCollector, so each concrete subclass implements its methods, emit included.
 */
package app.media;

public abstract class BaseFlowObserver implements FlowCollector {
}
