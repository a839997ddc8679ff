/*
 * Empty abstract base implementing FlowCollector, adding no members or state.
 */
package app.core;

public abstract class AbstractFlowSource implements FlowCollector {
}
