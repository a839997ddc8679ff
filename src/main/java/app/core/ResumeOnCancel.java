/*
 * Handler that resumes the stored continuation successfully with Unit, whatever throwable it
 * receives.
 */
package app.core;

import kotlin.Result;
import kotlin.Unit;

public final class ResumeOnCancel extends ThrowableHandler {
    public final CoroutineCallback continuation;

    public ResumeOnCancel(CoroutineCallback continuation) {
        this.continuation = continuation;
    }

    @Override
    public final boolean isOnCancelling() {
        return false;
    }

    @Override
    public final void handle(Throwable th) {
        this.continuation.resumeWith(Result.constructor_impl(Unit.INSTANCE));
    }
}
