/*
 * Disposable handle that cancels a scheduled future with mayInterruptIfRunning false, so a run
 * that has already started is allowed to finish.
 */
package app.core;

import java.util.concurrent.ScheduledFuture;

public final class ScheduledDisposable implements DisposableHandle {
    public final ScheduledFuture future;

    public ScheduledDisposable(ScheduledFuture scheduledFuture) {
        this.future = scheduledFuture;
    }

    @Override
    public final void dispose() {
        this.future.cancel(false);
    }

    @Override
    public final String toString() {
        return "DisposableFutureHandle[" + this.future + "]";
    }
}
