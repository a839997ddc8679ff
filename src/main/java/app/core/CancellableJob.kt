/*
 * Defines a job contract that is itself a coroutine context element, so it can be stored in a
 * context. It covers child attachment, start, join, cancellation, completion handlers and select
 * registration.
 */
package app.core

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

public interface CancellableJob : CoroutineContext.Element {
    fun attachChild(child: AttachableChild): DisposableRegistration

    fun isActive(): Boolean

    val isCancelled: Boolean

    val cancellationException: CancellationException

    fun start(): Boolean

    fun registerSelectClause(select: SelectTarget): SelectRegistration

    suspend fun join()

    public fun cancel(cause: CancellationException?)

    public fun invokeOnCompletion(onCancelling: Boolean, invokeImmediately: Boolean, handler: Function1<Any?, Any?>): DisposableRegistration

}
