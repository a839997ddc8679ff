/*
 * Abstract FlowCollector base that declares just an explicit public no-argument constructor.
 */
package app.core;

public abstract class AbstractSink2 implements FlowCollector {
    public AbstractSink2() {
    }
}
