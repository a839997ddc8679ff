package app.core;

/**
 * An abstract FlowCollector that adds no members.
 */
public abstract class ActionSourceAlt implements FlowCollector {
}
