/*
 * Listener that forwards every handle call, with the same render target and int, to a
 * CoroutineCallback's handleTarget.
 */
package app.core;

public final class DelegatingListener implements Listener {
    public final CoroutineCallback delegate;

    public DelegatingListener(CoroutineCallback coroutineCallback) {
        this.delegate = coroutineCallback;
    }

    @Override
    public final void handle(RenderTarget renderTarget, int i) {
        this.delegate.handleTarget(renderTarget, i);
    }
}
