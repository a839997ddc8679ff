package app.media

import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Base class for coroutine stack frames.
 */
abstract class DebugFrame : CoroutineStackFrame
