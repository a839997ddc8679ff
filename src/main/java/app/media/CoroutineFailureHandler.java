/*
 * A coroutine base that passes every exception, with its context, to CoroutineExceptions.handle
 * and reports it as handled by returning true.
 */
package app.media;

import kotlin.coroutines.CoroutineContext;

public class CoroutineFailureHandler extends CoroutineBase {

    @Override
    public final boolean handleException(Throwable t) {
        CoroutineExceptions.handle(context, t);
        return true;
    }

    public CoroutineFailureHandler(CoroutineContext context, boolean active) {
        super(context, active);
    }
}
