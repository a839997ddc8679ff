/*
 * Empty abstract base for FlowCollector implementations, adding no behaviour.
 */
package app.core;

public abstract class AbstractSignalSource implements FlowCollector {
}
