/*
 * Shared continuation whose context is EmptyCoroutineContext and whose resumeWith ignores every
 * result, success or failure, so resuming it has no effect. INSTANCE is the one instance created
 * here.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements Continuation<Object> {
    public static final EmptyCoroutineContext context;
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    static {
        context = EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final CoroutineContext getContext() {
        return context;
    }

    @Override
    public final void resumeWith(Object obj) {
    }
}
