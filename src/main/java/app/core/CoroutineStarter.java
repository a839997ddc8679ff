/*
 * Starts a suspending function with a receiver. It creates an unintercepted coroutine, wraps it
 * with the context's interceptor and resumes it once with Unit through
 * BenchmarkHelper.resumeCoroutine.
 */
package app.core;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.DispatchException;

public abstract class CoroutineStarter {
    public static final void startCoroutine(Function2 function, Object receiver, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function, receiver, completion));
            Result.Companion companion = Result.Companion;
            BenchmarkHelper.resumeCoroutine(Result.constructor_impl(Unit.INSTANCE), intercepted);
        } catch (Throwable th) {
            Throwable failure = th;
            // When starting fails, a DispatchException is replaced by its cause. The completion
            // then receives that failure as a failed Result, and the same throwable is thrown
            // again, unchecked, to the caller.
            if (failure instanceof DispatchException) {
                failure = ((DispatchException) failure).getCause();
            }
            Result.Companion companion2 = Result.Companion;
            completion.resumeWith(Result.constructor_impl(ResultKt.createFailure(failure)));
            throw sneakyThrow(failure);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
