/*
 * Continuation wrapper tied to a DeferredJob, so cancellation by the parent reports the deferred's
 * own failure when it has one. The lookup order is the root cause of a completing state, then the
 * cause held by a cancelled result, and only then the parent's cancellation exception.
 */
package app.core;

import kotlin.coroutines.Continuation;

public final class AwaitContinuation extends CoroutineCallback {
    public final DeferredJob deferred;

    public AwaitContinuation(Continuation delegate, DeferredJob deferred) {
        super(1, delegate);
        this.deferred = deferred;
    }

    // Prefers the deferred's own failure over the parent's cancellation
    @Override
    public final Throwable cancellationCauseFor(ParentJob parent) {
        Object state = deferred.getState();
        if (state instanceof CompletingState) {
            Throwable cause = ((CompletingState) state).getRootCause();
            if (cause != null) {
                return cause;
            }
        }
        if (state instanceof CancelledResult) {
            CancelledResult failure = (CancelledResult) state;
            return failure.cause;
        }
        return parent.getCancellationException();
    }

    @Override
    public final String debugName() {
        return "AwaitContinuation";
    }
}
