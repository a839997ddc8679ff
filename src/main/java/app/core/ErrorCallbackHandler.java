/*
 * Forwards each failure's Throwable to the given Kotlin callback and reports every failure as not
 * recoverable.
 */
package app.core;

import kotlin.jvm.functions.Function1;

public final class ErrorCallbackHandler extends ThrowableHandler {
    public final Function1 callback;

    public ErrorCallbackHandler(Function1 function1) {
        this.callback = function1;
    }

    @Override
    public final boolean isRecoverable() {
        return false;
    }

    @Override
    public final void onFailure(Throwable th) {
        this.callback.invoke(th);
    }
}
