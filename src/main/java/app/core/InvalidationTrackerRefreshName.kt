/*
 * Supplies a coroutine context element under KEY that carries a fixed refresh name. Equality and
 * hashCode depend only on that name, so any two instances compare equal, and toString uses the
 * CoroutineName(...) format.
 */
package app.core

import kotlin.coroutines.AbstractCoroutineContextElement

class InvalidationTrackerRefreshName : AbstractCoroutineContextElement(KEY) {
    val name: String = "Room Invalidation Tracker Refresh"

    override fun equals(other: Any?): Boolean {
        if(this === other){
            return true;
        }
        return other is InvalidationTrackerRefreshName
                && name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "CoroutineName($name)"
    }

    companion object {
        @JvmField
        val KEY = RefreshNameKey()
    }
}
