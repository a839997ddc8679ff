/*
 * Abstract FlowCollector base that declares no members of its own.
 */
package app.core;

public abstract class AbstractCollectorOne implements FlowCollector {

}
