/*
 * Stores the emitted value in the caller's ref and throws AbortFlowException, so collection ends
 * after the first emit.
 */
package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.internal.AbortFlowException

internal class SingleElementCollector(private val ref: Ref.ObjectRef<Any?>) : UnsignedLongTransformer<Any?> {
    override suspend fun emit(value: Any?) {
        ref.element = value

        throw AbortFlowException(this)
    }
}
