/*
 * Abstract FlowSource base that adds no members.
 */
package app.media;

public abstract class AbstractFlowSource implements FlowSource {
}
