/*
 * Cancellation handler that, when cancelled, resumes the stored SelectContinuation with the stored
 * SelectBuilder and Unit, ignoring the cause; isResumable always reports false.
 */
package app.core;

import kotlin.Unit;

public final class CancellableSegment extends ThrowableHandler {
    public final SelectBuilder select;
    public final SelectContinuation continuation;

    public CancellableSegment(SelectBuilder select, SelectContinuation continuation) {
        this.select = select;
        this.continuation = continuation;
    }

    @Override
    public boolean isResumable() {
        return false;
    }

    @Override
    public void onCancelled(Throwable cause) {
        SelectBuilder select = this.select;
        final Unit unit = Unit.INSTANCE;
        this.continuation.resume(select, unit);
    }
}
