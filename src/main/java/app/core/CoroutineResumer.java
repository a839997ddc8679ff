/*
 * Resumes an awaiting continuation once its owner finishes, reading the outcome from the owner's
 * state rather than from the handler's cause argument. A CancelledResult state resumes the
 * continuation with a failure built from that result's cause; any other state is unwrapped and
 * resumed as a success.
 */
package app.core;

import kotlin.Result;
import kotlin.ResultKt;

public final class CoroutineResumer extends ThrowableHandler {
    public final AwaitContinuation continuation;

    public CoroutineResumer(AwaitContinuation awaitContinuation) {
        this.continuation = awaitContinuation;
    }

    @Override // app.core.ThrowableHandler
    public final boolean handlesCancelling() {
        return false;
    }

    @Override // app.core.ThrowableHandler
    public final void handle(Throwable cause) {
        Object state = getOwner().getState();
        boolean failed = state instanceof CancelledResult;
        CoroutineCallback coroutineCallback = this.continuation;
        if (!failed) {
            Object unwrapValue = BenchmarkHelper.unwrapValue(state);
            coroutineCallback.resumeWith(Result.constructor_impl(unwrapValue));
        } else {
            Throwable failure = ((CancelledResult) state).cause;
            coroutineCallback.resumeWith(Result.constructor_impl(ResultKt.createFailure(failure)));
        }
    }
}
