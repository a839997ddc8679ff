/*
 * Cancel handler that runs its wrapped function at most once, even when onCancel is reached from
 * several threads.
 */
package app.media;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.jvm.functions.Function1;

public final class OnceCancelHandler extends CancelHandler {
    public static final AtomicIntegerFieldUpdater invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(OnceCancelHandler.class, "_invoked$volatile");
    private volatile int _invoked$volatile;
    public final Function1 handler;

    public OnceCancelHandler(Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final boolean isOnceOnly() {
        return true;
    }

    @Override
    public final void onCancel(Throwable th) {
        // The compare-and-set changes _invoked$volatile from 0 to 1 for exactly one caller; every
        // later call sees 1 and skips the handler.
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            this.handler.invoke(th);
        }
    }
}
