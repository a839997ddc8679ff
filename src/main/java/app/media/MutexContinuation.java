/*
 * Wraps a Waiter for the mutex so that a resume also stores the owner in the static field i of the
 * mutex's class. Most methods pass straight through to the wrapped waiter. tryResume and resume
 * add that owner write and attach cancellation handling built from the mutex and this wrapper.
 */
package app.media;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class MutexContinuation implements ResumableContinuation, SegmentWaiter {
    public final kotlinx.coroutines.sync.a mutex;
    public final Waiter continuation;
    public final Object owner;

    public MutexContinuation(kotlinx.coroutines.sync.a mutex, Waiter continuation, Object owner) {
        this.mutex = mutex;
        this.continuation = continuation;
        this.owner = owner;
    }

    @Override
    public final void invokeOnSegmentCancellation(Segment segment, int index) {
        this.continuation.invokeOnSegmentCancellation(segment, index);
    }

    @Override
    public final void resumeUndispatched(ResumeDispatcher dispatcher, Object obj) {
        // The value is cast to Unit, so anything other than Unit throws ClassCastException.
        this.continuation.resumeUndispatched(dispatcher, (Unit) obj);
    }

    @Override
    public final CoroutineContext getContext() {
        // Reads the waiter's context field, so this wrapper reports the same coroutine context as
        // the waiter.
        return this.continuation.context;
    }

    @Override
    public final Symbol tryResume(Object obj, Function3 function3) {
        kotlinx.coroutines.sync.a aVar = this.mutex;
        // The cancellation callback is built before the attempt because it is passed along with
        // it; a null token means the resume did not happen and nothing is recorded.
        MutexCallback onCancellation = new MutexCallback(1, aVar, this);
        Symbol token = this.continuation.tryResume((Unit) obj, onCancellation);
        if (token != null) {
            // Resumed successfully: the mutex is now held by this owner.
            kotlinx.coroutines.sync.a.i.set(aVar, this.owner);
        }
        return token;
    }

    @Override
    public final void invokeOnCancellation(Function1 function1) {
        this.continuation.invokeOnCancellation(function1);
    }

    @Override
    public final void resume(Object obj, Function3 function3) {
        // Unlike tryResume, the owner is stored before resuming, since this path always resumes.
        kotlinx.coroutines.sync.a.i.set(this.mutex, this.owner);
        // Resumes in the waiter's own resumeMode, with a handler wrapping a ModeFunction of mode 2
        // over the mutex and this wrapper.
        this.continuation.resumeImpl((Unit) obj, this.continuation.resumeMode, new HandlerAdapter(new ModeFunction(2, this.mutex, this), 0));
    }

    @Override
    public final boolean cancel(Throwable th) {
        return this.continuation.cancel(th);
    }

    @Override
    public final void resumeWith(Object obj) {
        this.continuation.resumeWith(obj);
    }

    @Override
    public final void completeResume(Object obj) {
        this.continuation.completeResume(obj);
    }
}
