/*
 * Empty abstract base whose subclasses inherit the FlowSource interface and must implement it.
 */
package app.core;

public abstract class AbstractLogSink implements FlowSource {
}
