/*
 * Decides whether a throwable counts as the cancellation of a child.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.internal.ChildCancelledException;

public final class CancellationFilter extends ChildContinuation {
    @Override
    public final boolean isChildCancellation(Throwable th) {
        // A ChildCancelledException always counts as child cancellation; any other throwable goes
        // to cancelInternal.
        if (th instanceof ChildCancelledException) {
            return true;
        }
        return cancelInternal(th);
    }

    public CancellationFilter(Continuation continuation, CoroutineContext context) {
        super(continuation, context);
    }
}
