/*
 * Abstract EventSink with no members of its own; subclasses supply the behaviour.
 */
package app.media;

public abstract class BaseEventSink implements EventSink {
}
