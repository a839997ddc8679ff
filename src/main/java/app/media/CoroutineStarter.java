/*
 * Coroutine that starts only on request: the constructor creates the coroutine body, with this
 * object as both receiver and completion, and nothing runs until dispatchStart resumes it through
 * its dispatcher. If that first dispatch fails, this coroutine is completed with the error and the
 * error is then rethrown to the caller.
 */
package app.media;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.DispatchException;

public final class CoroutineStarter extends CoroutineFailureHandler {

    public final Continuation continuation;

    public CoroutineStarter(CoroutineContext context, Function2 block) {
        super(context, false);
        // Creating the coroutine unintercepted means no dispatcher is involved yet; intercepted()
        // is applied only at start.
        Continuation createCoroutineUnintercepted = IntrinsicsKt.createCoroutineUnintercepted(block, this, this);
        this.continuation = createCoroutineUnintercepted;
    }

    @Override
    public final void dispatchStart() {
        try {
            Continuation continuation = this.continuation;
            try {
                AppUtils.resumeWithDispatch(Result.constructor_impl(Unit.INSTANCE), IntrinsicsKt.intercepted(continuation));
            } catch (Throwable e) {
                Throwable throwable = e;
                // A DispatchException is unwrapped, so the coroutine fails with its cause rather
                // than with the wrapper.
                if (throwable instanceof DispatchException) {
                    throwable = ((DispatchException) throwable).getCause();
                }
                resumeWith(Result.constructor_impl(ResultKt.createFailure(throwable)));
                throw throwable;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is unchecked, so any Throwable, checked or not, leaves
        // the method; the declared RuntimeException is never actually returned.
        throw (T) thrown;
    }
}
