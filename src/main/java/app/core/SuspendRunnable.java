/*
 * Base task that, when run, resumes a coroutine continuation with its result. run unwraps the
 * ResumeContinuation, installs the delegate's thread context and reads the result state
 * volatilely. It then resumes with success, with the failure cause, or, when state is 1 or 2 and
 * the context's Job is no longer active, with that job's cancellation after calling onCancel. The
 * thread context is restored in finally. A DispatchException's cause goes to
 * CoroutineExceptions.handle, and any other throwable is wrapped by handleFatalException.
 */
package app.core;

import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutinesInternalError;
import kotlinx.coroutines.DispatchException;

public abstract class SuspendRunnable extends TaskBase {
    /**
     * Only the values 1 and 2 make run check the Job for cancellation before resuming.
     */
    public int state;

    public SuspendRunnable(int state) {
        super(0L, false);
        this.state = state;
    }

    public abstract Continuation getContinuation();

    public void onCancel(CancellationException cause) {
    }

    /**
     * Only a CancelledResult counts as a failure; any other state, null included, gives null and
     * is resumed as a success.
     */
    public Throwable getExceptionalResult(Object state) {
        CancelledResult w = state instanceof CancelledResult ? (CancelledResult) state : null;
        if (w != null) {
            return w.cause;
        } else {
            return null;
        }
    }

    /**
     * Passes the state through unchanged; subclasses can override it to unwrap the value.
     */
    public Object getSuccessfulResult(Object state) {
        return state;
    }

    public final void handleFatalException(Throwable exception) {
        StringBuilder sb = new StringBuilder();
        sb.append("Fatal exception in coroutines machinery for ");
        sb.append(this);
        sb.append(". ");
        sb.append("Please read KDoc to 'handleFatalException' method and report this incident to maintainers");
        final CoroutinesInternalError error = new CoroutinesInternalError(sb.toString(), exception);
        CoroutineExceptions.handle(getContinuation().getContext(), error);
    }

    // Reads the state field through Unsafe at the stored offset.
    public Object getStateValue() {
        return UnsafeAccess.UNSAFE.getObjectVolatile(this, CoroutineCallback.STATE_OFFSET);
    }


    @Override
    public final void run() {
        try {
            // getContinuation must return a ResumeContinuation here, or the ClassCastException is
            // caught below and passed to handleFatalException.
            ResumeContinuation w = (ResumeContinuation) getContinuation();
            Continuation continuation = w.delegate;
            Object countOrElement = w.value;
            CoroutineContext context = continuation.getContext();
            Object oldValue = CoroutineThreadContext.updateContext(context, countOrElement);

            // When updateContext returns NO_THREAD_MARKER no ContextState is made, and the finally
            // block then restores the context unconditionally.
            ContextState contextState = oldValue != CoroutineThreadContext.NO_THREAD_MARKER
                    ? ContextStates.enter(continuation, context, oldValue)
                    : null;

            try {
                CoroutineContext contextInner = continuation.getContext();
                Object state = getStateValue();
                Throwable exception = getExceptionalResult(state);
                CancellableJob job = null;
                // The job is looked up only for a successful result with state 1 or 2; a failure
                // is resumed as it is even when the job has been cancelled.
                if (exception == null && (this.state == 1 || this.state == 2 ? 1 : 0) != 0)
                    job = (CancellableJob) contextInner.get(JobKey.KEY);

                if (job == null || job.isActive()) {
                    if (exception == null) {
                        Result.Companion companion = Result.Companion;
                        Object success = Result.constructor_impl(getSuccessfulResult(state));

                        continuation.resumeWith(success);
                    } else {
                        Result.Companion companion = Result.Companion;
                        Object exceptional = Result.constructor_impl(ResultKt.createFailure(exception));

                        continuation.resumeWith(exceptional);
                    }
                } else {
                    // Example: with state 1 and a cancelled job, onCancel receives the job's
                    // CancellationException, and the continuation then sees that same exception as
                    // its failure.
                    CancellationException cancellation = job.getCancellationException();
                    onCancel(cancellation);
                    Result.Companion companion = Result.Companion;
                    Object exceptional = Result.constructor_impl(ResultKt.createFailure(
                            cancellation));

                    continuation.resumeWith(exceptional);
                }

                Unit unit = Unit.INSTANCE;
            } finally {
                // The context is restored when there is no ContextState or when it reports
                // undispatched.
                if (contextState == null || contextState.isUndispatched()) {
                    CoroutineThreadContext.restoreContext(context, oldValue);
                }

            }

        } catch (DispatchException ex) {
            // The wrapper is dropped, so the context's exception handler receives the cause.
            CoroutineExceptions.handle(getContinuation().getContext(), ex.getCause());

        } catch (Throwable ex2) {
            handleFatalException(ex2);
        }

    }
}
