/*
 * Empty abstract base implementing FlowCollector; it declares no members of its own.
 */
package app.core;

public abstract class AbstractFlowSink implements FlowCollector {
}
