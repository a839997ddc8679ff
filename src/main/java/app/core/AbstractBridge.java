/*
 * Abstract FlowCollector base that adds nothing beyond a public no-argument constructor.
 */
package app.core;

public abstract class AbstractBridge implements FlowCollector {
    public AbstractBridge() {
    }
}
