/*
 * A second memberless abstract Flow implementer; subclasses supply all behavior.
 */
package app.core;

public abstract class AbstractFlowHolder implements Flow {}
