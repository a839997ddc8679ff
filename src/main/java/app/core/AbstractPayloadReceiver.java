/*
 * Abstract FlowSource base that adds no members of its own.
 */
package app.core;

public abstract class AbstractPayloadReceiver implements FlowSource {

}
