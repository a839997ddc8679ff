package app.core;

/**
 * An abstract FlowCollector that adds no members.
 */
public abstract class ActionSourceBase implements FlowCollector {
}
