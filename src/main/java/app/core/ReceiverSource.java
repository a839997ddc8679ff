/*
 * Combines Disposable and Listener with no members of its own.
 */
package app.core;

public interface ReceiverSource extends Disposable, Listener {
}
