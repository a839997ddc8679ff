/*
 * Holds a companion whose initializer runs once, when the companion is first loaded. It reads the
 * current stack frame and resolves two class names, each falling back to a fixed string if
 * reflection fails.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.media

import kotlin.coroutines.jvm.internal.BaseContinuationImpl

abstract class CoroutineDebugInfo {
    companion object {
        const val NONE = 0

        init {
            // The exception is created only to capture the stack, and element 0 is the frame of
            // this initializer.
            val e = Exception()
            val simpleName = CoroutineBoundary::class.java.simpleName
            val element = e.stackTrace[0]
            // Artificial "_COROUTINE" frame taken from the current stack position
            StackTraceElement("_COROUTINE.$simpleName", "_", element.fileName, element.lineNumber)

            val baseContinuationImplClass: String = runCatching {
                BaseContinuationImpl::class.java.canonicalName
            }.getOrDefault("kotlin.coroutines.jvm.internal.BaseContinuationImpl")

            val stacktraceRecoveryClass: String = runCatching {
                CoroutineDebugInfo::class.java.canonicalName
            }.getOrDefault("kotlinx.coroutines.internal.StackTraceRecoveryKt")
        }
    }
}
