/*
 * Function3 adapter whose kind byte decides how a stored target and the three arguments are used.
 * The options are invoking a cancellation handler, building a LockReleaseFunction, delegating to
 * RouteSerializerKt, or calling b on the target. The cases with no value of their own return
 * Unit.INSTANCE, because Function3 must return something.
 */
package app.core;

import androidx.navigation.NavType;
import androidx.navigation.serialization.RouteBuilder;
import androidx.navigation.serialization.RouteSerializerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class FunctionDispatch implements Function3 {
    public final byte Kind;
    public final Object target;

    public FunctionDispatch(byte id, Object obj) {
        this.Kind = id;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        // Each case casts the target, so the target's type must match the kind or a
        // ClassCastException follows.
        switch (this.Kind) {
            case 0:
                ((CancellationHandler)this.target).invoke((Throwable) arg1);
                return Unit.INSTANCE;
            case 1:
                kotlinx.coroutines.sync.a mutex = (kotlinx.coroutines.sync.a) this.target;
                SelectInstance select = (SelectInstance) arg1;
                // Only the target and arg2 go into the result, but arg1 must still be a
                // SelectInstance or the cast above throws.
                return new LockReleaseFunction(mutex, arg2, (byte) 0);
            case 2:
                return RouteSerializerKt.b((RouteBuilder)this.target, (Integer)arg1, (String)arg2, (NavType)arg3);
            default:
                ((kotlinx.coroutines.sync.b) this.target).b();
                return Unit.INSTANCE;
        }
    }
}
