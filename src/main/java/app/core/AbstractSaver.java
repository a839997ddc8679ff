/*
 * A second memberless abstract FlowCollector implementer; subclasses supply all behavior.
 */
package app.core;

public abstract class AbstractSaver implements FlowCollector {}
