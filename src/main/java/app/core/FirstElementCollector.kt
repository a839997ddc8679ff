/*
 * Stores the emitted value in the caller's ref, then throws AbortFlowException so the upstream
 * stops emitting.
 */
package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.internal.AbortFlowException

internal class FirstElementCollector(private val ref: Ref.ObjectRef<Any?>) : UnsignedLongTransformer<Any?> {
    override suspend fun emit(value: Any?) {
        ref.element = value
        throw AbortFlowException(this)
    }
}
