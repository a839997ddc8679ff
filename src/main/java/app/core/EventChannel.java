/*
 * Sink that also collects flow values, adding close and a non-suspending offer.
 */
package app.core;

import kotlin.coroutines.Continuation;

public interface EventChannel extends StreamSink, FlowCollector {
    void close();

    boolean offer(Object obj);

    @Override
    Object emit(Object obj, Continuation continuation);
}
