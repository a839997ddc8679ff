/*
 * Wraps a raw value whose failure case is a FailureValue. Equality and hash follow the wrapped
 * value, and toString prints failures as they are and anything else as Value(x).
 */
package app.core

/**
 * Holds either a plain value or a [FailureValue].
 */
internal class ResultHolder<out T>(public val value: Any?) {

    override fun equals(other: Any?): Boolean =
        other is ResultHolder<*> && value == other.value

    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String =
        if (value is FailureValue) value.toString() else "Value($value)"

    companion object {
        @JvmStatic
        public fun exceptionOrNull(value: Any?): Throwable? =
            when (value) {
                is FailureValue -> value.exception
                else -> null
            }
    }
}
