package app.media

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine bound to an [owner] thread, which is unparked
 * when the coroutine completes on another thread.
 */
class ThreadBoundCoroutine<T>(
    parentContext: CoroutineContext,
    val owner: Thread,
    val eventLoop: EventLoop?
) : CoroutineBase<T>(parentContext, true) {

    /**
     * The final state is not read here; only which thread completes matters.
     */
    override fun signalCompletion(state: Any?) {
        val cur = Thread.currentThread()
        if (cur != owner) {
            // Wake the owner only when completing from another thread
            LockSupport.unpark(owner)
        }
    }

}
