/*
 * Memberless abstract base over FlowCollector; concrete subclasses provide emit.
 */
package app.media;

public abstract class BaseFlowProducer implements FlowCollector {
}
