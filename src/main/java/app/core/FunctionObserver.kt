/*
 * Forwards each LiveData change to the wrapped function. Equality and hash come from that
 * function, so two adapters around the same function compare equal.
 */
package app.core

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<T : Any?>(private val f: (T) -> Unit): Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) {
        f(value)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override val functionDelegate: Function<*>
        get() = f

    override fun hashCode(): Int = f.hashCode()
}
