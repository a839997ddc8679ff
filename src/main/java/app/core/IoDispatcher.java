/*
 * Coroutine dispatcher that hands every task to DispatcherHolder's shared scheduler with the
 * second flag set; yield dispatches also set the third flag. limitedParallelism skips limiting
 * when the requested count already reaches the pool maximum.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public final class IoDispatcher extends CoroutineDispatcher {
    public static final IoDispatcher instance = new IoDispatcher();

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        DispatcherHolder.instance.scheduler.dispatch(runnable, true, false);
    }

    @Override
    public final void dispatchYield(CoroutineContext coroutineContext, Runnable runnable) {
        DispatcherHolder.instance.scheduler.dispatch(runnable, true, true);
    }

    @Override
    public final CoroutineDispatcher limitedParallelism(int parallelism, String name) {
        BenchmarkHelper.checkParallelism(parallelism);
        if (parallelism >= SchedulerLimits.MAX_POOL_SIZE) {
            // At or above SchedulerLimits.MAX_POOL_SIZE no limit is needed, so this dispatcher is
            // returned unchanged, or wrapped only to carry a name.
            return name != null ? new NamedDispatcher(this, name) : this;
        }
        // Smaller requests are handed to the base CoroutineDispatcher implementation.
        return super.limitedParallelism(parallelism, name);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
