/*
 * Wraps an upstream ValueFlow. Each collect call creates a fresh holder for the previous value, so
 * separate collections share no state.
 */
package app.core

import kotlin.jvm.internal.Ref

internal class DistinctUntilChangedFlow<T>(
    private val upstream: ValueFlow<T>,
) : ValueFlow<T> {
    override suspend fun collect(collector: UnsignedLongTransformer<T>) {
        val previous = Ref.ObjectRef<Any?>()
        // Starting from the UNINITIALIZED sentinel rather than null keeps a real null value apart
        // from "nothing seen yet".
        previous.element = BenchmarkHelper.UNINITIALIZED

        upstream.collect(kotlinx.coroutines.flow.c(this, previous, collector))
    }
}
