/*
 * Abstract base that adds no members of its own to DisposableHandle.
 */
package app.core;

public abstract class AbstractDisposable implements DisposableHandle {
}
