/*
 * Abstract FlowSource base with no members; subclasses supply all behavior.
 */
package app.core;

public abstract class AbstractPayloadSender implements FlowSource {

}
