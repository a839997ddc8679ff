package app.media

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine name for the Room invalidation tracker refresh.
 */
class InvalidationRefreshName : AbstractCoroutineContextElement(Key) {
    val name: String = "Room Invalidation Tracker Refresh"

    /**
     * Key for [InvalidationRefreshName] instances.
     */
    companion object Key : CoroutineContext.Key<InvalidationRefreshName>

    /**
     * Equality goes by name, and every instance has the same fixed name, so any two instances are
     * equal.
     */
    override fun equals(other: Any?): Boolean = this === other ||
            other is InvalidationRefreshName && name == other.name

    /**
     * Hashes the same name as equals compares, keeping equal instances in the same bucket.
     */
    override fun hashCode(): Int = name.hashCode()

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String = "CoroutineName($name)"
}
