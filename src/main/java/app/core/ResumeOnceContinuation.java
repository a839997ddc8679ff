package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import sun.misc.Unsafe;

/**
 * A coroutine that resumes its intercepted continuation at most once, guarded by a volatile decision flag.
 */
public final class ResumeOnceContinuation extends ContinuationCoroutine {
    /**
     * Offset of the decision flag, used for Unsafe volatile reads and compare-and-swap.
     */
    public static final long DECISION_OFFSET;

    static {
        try {
            DECISION_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(ResumeOnceContinuation.class.getDeclaredField("_decision$volatile"));
        } catch (Throwable e) {
            // If the field lookup fails, class initialisation fails too.
            throw rethrow(e);
        }
    }

    /**
     * 0 means not yet decided, 1 means the caller has suspended, and any other value means already
     * resumed.
     */
    private volatile int _decision$volatile;

    public ResumeOnceContinuation(Continuation uCont, CoroutineContext context) {
        super(uCont, context);
    }

    @Override
    public final void onCompleted(Object result) {
        resume(result);
    }

    /**
     * Resumes the intercepted continuation if it has already suspended; otherwise only marks the result as ready.
     */
    @Override
    public final void resume(Object result) {
        Unsafe unsafe;
        long offset;
        do {
            unsafe = UnsafeAccess.UNSAFE;
            offset = DECISION_OFFSET;
            int decision = unsafe.getIntVolatile(this, offset);
            switch (decision) {
                case 0:
                    // continue jumps to the compare-and-swap. Winning 0 to 2 only marks the result
                    // as ready, without dispatching; losing the swap re-reads the flag.
                    continue;
                case 1:
                    // The caller has already suspended, so the result must be dispatched through
                    // the intercepted delegate.
                    Continuation cont = IntrinsicsKt.intercepted(delegate);
                    BenchmarkHelper.resumeCoroutine(ResultBox.wrap(result), cont);
                    return;
                default:
                    // A second resume after the flag left 0 ends here.
                    CollectionFactory.throwIllegalState("Already resumed");
                    return;
            }
        } while (!unsafe.compareAndSwapInt(this, offset, 0, 2));
    }

    // Throws a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
