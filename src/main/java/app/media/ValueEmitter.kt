/*
 * The first value creates a state flow, calls kotlinx.coroutines.b.b with the scope's context,
 * completes the continuation with that flow and stores it in stateRef; later values go to the
 * stored flow.
 */
package app.media

import kotlin.jvm.internal.Ref

class ValueEmitter(
    val stateRef: Ref.ObjectRef<Any?>,
    val coroutineScope: ScopeHolder,
    val continuation: ResultSink
) : ValueCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val element = stateRef.element as MutableFlow<Any?>?
        if (element != null) {
            (element as kotlinx.coroutines.flow.x<Any?>).i(value)
        } else {
            val flow = Utils.createStateFlow(value)
            kotlinx.coroutines.b.b(coroutineScope.coroutineContext)
            (continuation as CompletableResult).complete(Result.success(SuspendValue(flow)))
            stateRef.element = flow
        }
    }
}
