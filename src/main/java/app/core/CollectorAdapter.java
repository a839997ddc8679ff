/*
 * Adapts a stored delegate to FlowCollector, choosing how to call it from the kind byte. Kinds 0
 * and 1 treat the delegate as a suspending two-argument function; any other kind treats it as a
 * plain Consumer.
 */
package app.core;

import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public final class CollectorAdapter implements FlowCollector {
    public final byte kind;
    public final Object delegate;

    public CollectorAdapter(byte kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Object res;
        switch (kind) {
            case 0:
                res = ((Function2) delegate).invoke(value, continuation);
                break;
            case 1:
                res = ((Function2) delegate).invoke(value, continuation);
                break;
            default:
                ((Consumer) delegate).accept(value);
                return Unit.INSTANCE;
        }
        // The suspension marker is passed through so the caller suspends; any other result from
        // the delegate is discarded and replaced by Unit.
        return res == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? res : Unit.INSTANCE;
    }
}
