/*
 * Members of BenchmarkHelper's companion that stay out of the build: renamed copies of coroutine,
 * serialization and okio internals that nothing in the build calls and that cannot compile.
 */
package app.core

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.module.graphics.app.TransferActivity
import com.android.module.graphics.marooned.UnityPlayerActivity
import com.obmedor.benchmark.full.lite.R
import com.module.theme.base.BaseActivity
import com.module.theme.widget.dialog.CustomBottomSheetDialog
import com.module.theme.widget.dialog.CustomMaterialAlertDialog
import com.unity3d.splash.UnityAds
import com.unity3d.splash.services.UnityServices
import com.unity3d.splash.services.core.log.DeviceLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.math.BigDecimal
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.reflect.KClass
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.serialization.SerializationException
import sun.misc.Unsafe

internal object BenchmarkHelperPending {
        @JvmField
        val EMPTY_CONTINUATIONS = arrayOfNulls<Continuation<*>>(0)

        @JvmField
        val UNDEFINED = Symbol("UNDEFINED", 1.toByte())

        @JvmField
        val REUSABLE_CLAIMED = Symbol("REUSABLE_CLAIMED", 1.toByte())

        @JvmField
        val COMPLETING_ALREADY = Symbol("COMPLETING_ALREADY", 1.toByte())

        @JvmField
        val COMPLETING_WAITING_CHILDREN = Symbol("COMPLETING_WAITING_CHILDREN", 1.toByte())

        @JvmField
        val COMPLETING_RETRY = Symbol("COMPLETING_RETRY", 1.toByte())

        @JvmField
        val TOO_LATE_TO_CANCEL = Symbol("TOO_LATE_TO_CANCEL", 1.toByte())

        @JvmField
        val SEALED = Symbol("SEALED", 1.toByte())

        @JvmField
        val STATE_INACTIVE = EmptyState(false)

        @JvmField
        val STATE_ACTIVE = EmptyState(true)

        @JvmField
        val NULL = Symbol("NULL", 1.toByte())

        @JvmField
        val UNINITIALIZED = Symbol("UNINITIALIZED", 1.toByte())

        @JvmField
        val DONE = Symbol("DONE", 1.toByte())

        @JvmField
        val EMPTY_SLOTS = arrayOfNulls<FlowSlot>(0)

        @JvmField
        val NO_VALUE = Symbol("NO_VALUE", 1.toByte())

        @JvmField
        val LOCK = Any()

        @JvmStatic
        fun toSegment(value: Any?): Segment? {
            if (value !== SegmentState.CLOSED) {
                // Any value other than CLOSED is cast to a segment, so null passes through as
                // null.
                return value as Segment?
            }
            Failures.illegalState("Does not contain segment")
            return null
        }

        @JvmStatic
        fun descriptorHashCode(descriptor: Descriptor, typeParameters: Array<Descriptor>): Int {
            // The serial name and type parameters are combined first, then element names and
            // element kinds are folded in over two separate passes. The index elementsCount minus
            // remaining walks from 0 up to count - 1 in order.
            val result = descriptor.serialName().hashCode() * 31 + Arrays.hashCode(typeParameters)
            var remaining = descriptor.elementsCount()
            var namesHash = 1
            while (remaining > 0) {
                val count = descriptor.elementsCount()
                val element = descriptor.elementDescriptor(count - remaining)
                remaining--
                namesHash = namesHash * 31 + (element.serialName()?.hashCode() ?: 0)
            }
            remaining = descriptor.elementsCount()
            var kindsHash = 1
            while (remaining > 0) {
                val count = descriptor.elementsCount()
                val kind = descriptor.elementDescriptor(count - remaining).kind
                remaining--
                kindsHash = kindsHash * 31 + (kind?.hashCode() ?: 0)
            }
            return (result * 31 + namesHash) * 31 + kindsHash
        }

        @JvmStatic
        fun initializeUnity(activity: Activity?, gameId: String?) {
            DeviceLogger.debug("ENTERED METHOD")
            val sdkState = SdkLoader.state
            DeviceLogger.debug("ENTERED METHOD")
            // The started flag is set before any check, so after a failed attempt later calls
            // return here without retrying. A different gameId on a later call only logs a
            // warning.
            if (AppState.unityInitialized) {
                val currentGameId = ClientProperties.gameId
                if (currentGameId != null && currentGameId != gameId) {
                    DeviceLogger.log(DeviceLog.UnityAdsLogLevel.WARNING, "You are trying to re-initialize with a different gameId")
                }
                return
            }
            AppState.unityInitialized = true
            DeviceLogger.info("Application start initializing at " + Date().time)
            System.currentTimeMillis()
            val message: String
            if (gameId != null && gameId.length != 0) {
                if (activity != null) {
                    DeviceLogger.info("Initializing Unity Services 3.3.0 (3300) with game id $gameId in production mode")
                    DeviceLogger.logErrors = true
                    DeviceLogger.logWarnings = true
                    DeviceLogger.logInfo = true
                    DeviceLogger.logDebug = false
                    ClientProperties.gameId = gameId
                    ClientProperties.applicationContext = activity.applicationContext
                    activity.application
                    // The web bridge must keep its @JavascriptInterface methods after shrinking
                    var proGuardOk: Boolean
                    // Reflection checks that both bridge methods still carry @JavascriptInterface.
                    // A missing class or method fails the check.
                    try {
                        val invocationMethod = WebBridge::class.java.getMethod("handleInvocation", String::class.java)
                        val callbackMethod = WebBridge::class.java.getMethod("handleCallback",
                            String::class.java, String::class.java, String::class.java)
                        if (invocationMethod.annotations?.any { it is JavascriptInterface } == true
                            && callbackMethod.annotations?.any { it is JavascriptInterface } == true
                        ) {
                            DeviceLogger.debug("Unity Ads ProGuard check OK")
                            proGuardOk = true
                        } else {
                            DeviceLogger.error("Unity Ads ProGuard check fail: missing @JavascriptInterface annotations in Unity Ads web bridge")
                            proGuardOk = false
                        }
                    } catch (e: ClassNotFoundException) {
                        DeviceLogger.exception("Unity Ads ProGuard check fail: Unity Ads web bridge class not found", e)
                        proGuardOk = false
                    } catch (e: NoSuchMethodException) {
                        DeviceLogger.exception("Unity Ads ProGuard check fail: Unity Ads web bridge methods not found", e)
                        proGuardOk = false
                    } catch (e: Exception) {
                        DeviceLogger.exception("Unknown exception during Unity Ads ProGuard check: " + e.message, e)
                        proGuardOk = true
                    }
                    if (proGuardOk) {
                        if (AppState.cacheDirectory() != null) {
                            DeviceLogger.debug("Unity Ads cache directory check OK")
                            DeviceLogger.info("Unity Services environment check OK")
                            val config = InitConfig()
                            config.moduleConfigurations = arrayOf(
                                "com.unity3d.splash.services.core.configuration.CoreModuleConfiguration",
                                "com.unity3d.splash.services.ads.configuration.AdsModuleConfiguration"
                            )
                            val currentThread = InitThread.instance
                            // The init thread is created and started under the class lock, with a
                            // null check inside the lock, so concurrent callers start at most one
                            // thread.
                            synchronized(InitThread::class.java) {
                                if (InitThread.instance == null) {
                                    val state = InitState(2.toByte())
                                    state.configuration = config
                                    val thread = InitThread()
                                    thread.initState = state
                                    InitThread.instance = thread
                                    thread.name = "UnityAdsInitializeThread"
                                    InitThread.instance!!.start()
                                }
                            }
                            return
                        }
                        DeviceLogger.error("Unity Ads cache directory check fail: no working cache directory available")
                    }
                    DeviceLogger.error("Error during Unity Services environment check, halting Unity Services init")
                    val servicesError = UnityServices.UnityServicesError.INVALID_ARGUMENT
                    val adsError = UnityAds.UnityAdsError.NOT_INITIALIZED
                    throw NullPointerException()
                }
                message = "Error while initializing Unity Services: null activity, halting Unity Ads init"
            } else {
                message = "Error while initializing Unity Services: empty game ID, halting Unity Ads init"
            }
            DeviceLogger.error(message)
            val invalidArgument = UnityServices.UnityServicesError.INVALID_ARGUMENT
            val sanityCheckFail = UnityServices.UnityServicesError.INIT_SANITY_CHECK_FAIL
            val notInitialized = UnityAds.UnityAdsError.NOT_INITIALIZED
            throw NullPointerException()
        }

        @JvmStatic
        fun isClosed(value: Any?): Boolean {
            return value === SegmentState.CLOSED
        }

        @JvmStatic
        fun acceptPath(path: FilePath): Boolean {
            // Paths whose name is empty or only whitespace are rejected.
            return !path.name().isBlank()
        }

        @JvmStatic
        fun parseBigDecimal(value: String): BigDecimal {
            // The length is checked before BigDecimal parses the string, so oversized input is
            // rejected cheaply.
            checkNumberLength(value)
            val decimal = BigDecimal(value)
            // Scales with a magnitude of 10000 or more are rejected. For example, "1E+10000" has
            // scale -10000 and fails.
            if (Math.abs(decimal.scale().toLong()) >= 10000L) {
                throw NumberFormatException("Number has unsupported scale: $value")
            }
            return decimal
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun appendToList(current: Any?, element: Any?): Any? {
            // The accumulator is null when empty, the single element itself when it holds one, and
            // an ArrayList from two elements onward. A single element that is itself an ArrayList
            // is treated as the list form.
            if (current == null) {
                return element
            }
            if (current is ArrayList<*>) {
                (current as ArrayList<Any?>).add(element)
                return current
            }
            val list = ArrayList<Any?>(4)
            list.add(current)
            list.add(element)
            return list
        }

        @JvmStatic
        fun relativePath(child: FilePath, base: FilePath): FilePath {
            val prefix = base.bytes.utf8()
            // The base is stripped as a plain string prefix, and backslashes become forward
            // slashes. A child outside the base keeps its full path.
            return okio.internal.b.e.e(child.bytes.utf8().removePrefix(prefix).replace('\\', '/'))
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> resumeCancellableWith(result: Result<T>, continuation: Continuation<T>) {
            // Only dispatching continuations go through the dispatcher. Any other continuation is
            // resumed directly at the end.
            if (continuation is DispatchingContinuation<*>) {
                val dispatched = continuation as DispatchingContinuation<T>
                val dispatcher = dispatched.dispatcher
                val delegate = dispatched.continuation
                val failure = result.exceptionOrNull()
                // A success is stored as the bare value and a failure is wrapped in FailedState.
                // This is the form the dispatched task reads back from pendingState.
                val state: Any? = if (failure == null) {
                    result.getOrNull()
                } else {
                    FailedState(false, failure)
                }
                // When the dispatcher needs a thread switch, the result is parked in pendingState
                // with resume mode 1, and the continuation itself runs as the dispatched task.
                if (safeIsDispatchNeeded(dispatcher, delegate.context)) {
                    dispatched.pendingState = state
                    dispatched.resumeMode = 1
                    safeDispatch(dispatcher, delegate.context, dispatched)
                    return
                }
                val loop = ThreadLocalLoop.get()
                // If the use count of the thread-local loop has reached the threshold, the
                // continuation is queued on the loop instead of being resumed on the current
                // stack.
                if (loop.useCount >= 4294967296L) {
                    dispatched.pendingState = state
                    dispatched.resumeMode = 1
                    loop.enqueue(dispatched)
                } else {
                    loop.incrementUseCount(true)
                    try {
                        val job = delegate.context.get(JobKey.KEY) as JobHandle?
                        if (job != null && !job.isActive()) {
                            dispatched.resumeWith(Result.failure(job.cancellationException()))
                        } else {
                            val countOrElement = dispatched.countOrElement
                            val context = delegate.context
                            // The continuation's thread context elements are installed for the
                            // resume and restored in the finally block. The exception is an
                            // attached undispatched job that reports it will do the restore
                            // itself.
                            val oldValue = ThreadContextUtil.update(context, countOrElement)
                            val undispatched: UndispatchedJob? = if (oldValue !== ThreadContextUtil.NO_ELEMENTS) {
                                UndispatchedSupport.attach(delegate, context, oldValue)
                            } else {
                                null
                            }
                            try {
                                delegate.resumeWith(result)
                            } finally {
                                if (undispatched == null || undispatched.clearThreadContext()) {
                                    ThreadContextUtil.restore(context, oldValue)
                                }
                            }
                        }
                        // Tasks queued during the resume are drained here before the use count is
                        // released.
                        while (loop.processNext()) {
                        }
                    } catch (e: Throwable) {
                        try {
                            dispatched.handleFailure(e)
                        } catch (e2: Throwable) {
                            // The use count is decremented on both the normal path and the rethrow
                            // path, so the loop is not left marked busy.
                            loop.decrementUseCount(true)
                            throw e2
                        }
                    }
                    loop.decrementUseCount(true)
                }
                return
            }
            continuation.resumeWith(result)
        }

        @JvmStatic
        fun safeDispatch(dispatcher: Dispatcher, context: CoroutineContext, block: Runnable) {
            try {
                dispatcher.dispatch(context, block)
            } catch (e: Throwable) {
                // Wrapping the error in DispatchException separates failures of the dispatcher
                // itself from failures of the code being resumed.
                throw DispatchException(e, dispatcher, context)
            }
        }

        @JvmStatic
        fun safeIsDispatchNeeded(dispatcher: Dispatcher, context: CoroutineContext): Boolean {
            try {
                return dispatcher.isDispatchNeeded(context)
            } catch (e: Throwable) {
                throw DispatchException(e, dispatcher, context)
            }
        }

        @JvmStatic
        fun setBufferAt(buffer: Array<Any?>, index: Long, value: Any?) {
            // The mask wraps the index into the array, so the array size must be a power of two.
            // With 8 slots, index 13 lands in slot 13 and 7 = 5.
            buffer[index.toInt() and (buffer.size - 1)] = value
        }

        @JvmStatic
        fun createSharedFlow(replay: Int, overflow: BufferOverflow): kotlinx.coroutines.flow.x? {
            if (replay >= 0) {
                // Replay must be non-negative, and a replay of 0 is allowed only with SUSPEND
                // overflow. The buffer capacity passed on equals replay.
                if (replay > 0 || overflow == BufferOverflow.SUSPEND) {
                    val bufferCapacity = if (replay < 0) Int.MAX_VALUE else replay
                    return kotlinx.coroutines.flow.x(replay, bufferCapacity, overflow)
                }
                ArgumentFailures.illegalArgumentWith("replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy ", overflow)
            } else {
                Failures.illegalArgument("replay cannot be negative, but was $replay")
            }
            return null
        }

        @JvmStatic
        fun rangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
            for (offset in 0 until byteCount) {
                if (a[offset + aOffset] != b[offset + bOffset]) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun systemProp(defaultValue: Long, minValue: Long, maxValue: Long, name: String): Long {
            val propsState = SystemProps.state
            var value: String? = null
            try {
                value = System.getProperty(name)
            } catch (e: SecurityException) {
                // unreadable property: the default is used
            }
            if (value == null) {
                return defaultValue
            }
            // A property that is set but not numeric is an error and does not fall back to the
            // default. Only a missing or unreadable property yields the default.
            val parsed = value.toLongOrNull()
                ?: throw IllegalStateException("System property '$name' has unrecognized value '$value'")
            if (minValue > parsed || parsed > maxValue) {
                throw IllegalStateException("System property '$name' should be in range $minValue..$maxValue, but is '$parsed'")
            }
            return parsed
        }

        @JvmStatic
        fun cancelConsumed(channel: ReceiveChannelHandle, cause: Throwable?) {
            // A cause that is already a CancellationException is passed through unchanged. Any
            // other cause, or null, is wrapped in a new one.
            var cancellation: CancellationException? = cause as? CancellationException
            if (cancellation == null) {
                cancellation = CancellationException("Channel was consumed, consumer had failed")
                cancellation.initCause(cause)
            }
            channel.cancel(cancellation)
        }

        @JvmStatic
        fun systemPropInt(name: String, defaultValue: Int, flags: Int): Int {
            // The lower bound is always 1. If bit 8 is set in flags the upper bound is
            // Int.MAX_VALUE, otherwise it is 2097150. A value outside the range throws.
            return systemProp(defaultValue.toLong(), 1L, if ((flags and 8) != 0) Int.MAX_VALUE.toLong() else 2097150L, name).toInt()
        }

        @JvmStatic
        fun checkNumberLength(value: String) {
            if (value.length > 10000) {
                // The string is longer than 10000 characters at this point, so taking the first 30
                // is always in range.
                throw NumberFormatException("Number string too large: " + value.substring(0, 30) + "...")
            }
        }

        @JvmStatic
        fun throwSubtypeNotRegistered(serialName: String?, baseClass: KClass<*>) {
            val scope = "in the polymorphic scope of '" + baseClass.simpleName + "'"
            throw SerializationException(
                if (serialName == null) {
                    "Class discriminator was missing and no default serializers were registered $scope."
                } else {
                    "Serializer for subclass '" + serialName + "' is not found " + scope +
                        ".\nCheck if class with serial name '" + serialName +
                        "' exists and serializer is registered in a corresponding SerializersModule.\nTo be registered automatically, class '" +
                        serialName + "' has to be '@Serializable', and the base class '" + baseClass.simpleName +
                        "' has to be sealed and '@Serializable'."
                }
            )
        }

        @JvmStatic
        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            // OR-ing offset and byteCount catches either one being negative. The check subtracts
            // offset from size instead of adding offset to byteCount, so large values cannot
            // overflow. For example, size 10, offset 4, byteCount 7 fails because 10 - 4 = 6 is
            // less than 7.
            if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        @JvmStatic
        fun toDebugString(continuation: Continuation<*>): String {
            if (continuation is DispatchingContinuation<*>) {
                return continuation.toString()
            }
            // toString can throw for some continuations, so the class name is used as the
            // fallback.
            val result = runCatching { continuation.toString() + "@" + hexAddress(continuation) }
            return result.getOrElse { continuation.javaClass.name + "@" + hexAddress(continuation) }
        }

        @JvmStatic
        fun checkParallelism(level: Int) {
            // Levels of 1 and above pass, while 0 and negative levels fail.
            if (level >= 1) {
                return
            }
            Failures.illegalArgument("Expected positive parallelism level, but got $level")
        }

        @JvmStatic
        fun unwrapValue(value: Any?): Any? {
            val wrapper = value as? ValueWrapper
            return if (wrapper != null) wrapper.value else value
        }

        @JvmStatic
        fun distinctFlow(flow: FlowSource): FlowSource {
            // State sources and sources that are already distinct are returned unchanged, which
            // avoids wrapping them twice.
            if (flow is StateSource) {
                return flow
            }
            if (flow is DistinctSource) {
                return flow
            }
            return DistinctSource(flow)
        }

        @JvmStatic
        fun emitAllFrom(sink: FlowSink, source: FlowSource, continuation: Continuation<in Unit>): Any? {
            if (sink is ThrowingSink) {
                // A throwing sink rethrows its stored error before collection starts.
                throw sink.error
            }
            val result = source.collect(sink, continuation)
            // COROUTINE_SUSPENDED is passed up so the caller suspends. Any other completion
            // becomes Unit.
            if (result === COROUTINE_SUSPENDED) {
                return result
            }
            return Unit
        }

        @JvmStatic
        fun asDispatcher(executor: Executor): Dispatcher {
            // An executor that wraps a dispatcher hands back that dispatcher instead of a new
            // wrapper.
            val wrapped = executor as? DispatcherExecutor
            if (wrapped != null) {
                val dispatcher = wrapped.dispatcher
                if (dispatcher != null) {
                    return dispatcher
                }
            }
            return ExecutorDispatcher(executor)
        }

        @JvmStatic
        fun fuse(flow: SharedSource, context: CoroutineContext, capacity: Int, overflow: BufferOverflow): FlowSource {
            // The flow is left unchanged only for capacity 0 or -3 combined with SUSPEND. Any
            // other combination fuses it.
            if ((capacity != 0 && capacity != -3) || overflow != BufferOverflow.SUSPEND) {
                return FusedSource(flow, context, capacity, overflow)
            }
            return flow
        }

        @JvmStatic
        fun capturedClass(descriptor: Descriptor): KClass<*>? {
            // Wrapped descriptors are unwrapped recursively until a context descriptor yields its
            // class. Anything else gives null.
            if (descriptor is ContextDescriptor) {
                return descriptor.kClass
            }
            if (descriptor is WrappedDescriptor) {
                return capturedClass(descriptor.original)
            }
            return null
        }

        @JvmStatic
        fun hexAddress(value: Any?): String {
            // This is the identity hash in hex; for example, 255 gives "ff". It is not a memory
            // address.
            return Integer.toHexString(System.identityHashCode(value))
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> getOrCreateCancellable(continuation: Continuation<T>): CancellableCall<T>? {
            // A continuation that is not dispatching gets a fresh cancellable call in mode 1. Only
            // dispatching continuations take part in the claim protocol below.
            if (continuation !is DispatchingContinuation<*>) {
                return CancellableCall(1, continuation)
            }
            val offset = DispatchingContinuation.STATE_OFFSET
            var unsafe: Unsafe = UnsafeAccess.UNSAFE
            var reusable: CancellableCall<T>? = null
            var claimed: CancellableCall<T>? = null
            // Claims the reusable continuation, spinning while another claim is in progress
            outer@ while (true) {
                unsafe = UnsafeAccess.UNSAFE
                // The slot holds null, a cancellable call waiting for reuse, the REUSABLE_CLAIMED
                // marker, or a Throwable. The marker and a Throwable make the loop spin until the
                // state changes, and anything else is reported as an inconsistent state.
                val state = unsafe.getObjectVolatile(continuation, offset)
                reusable = null
                val claimedMarker = REUSABLE_CLAIMED
                if (state == null) {
                    // An empty slot is claimed with a plain volatile write. Since no call exists
                    // to reuse, a new mode 2 call is built at the end.
                    unsafe.putObjectVolatile(continuation, offset, claimedMarker)
                    claimed = null
                    break
                }
                if (state is CancellableCall<*>) {
                    do {
                        unsafe = UnsafeAccess.UNSAFE
                        // The compare-and-swap takes the call only if no other thread replaced it
                        // in the meantime. If the slot changed, the outer loop reads it again.
                        if (unsafe.compareAndSwapObject(continuation, DispatchingContinuation.STATE_OFFSET, state, claimedMarker)) {
                            claimed = state as CancellableCall<T>
                            break@outer
                        }
                    } while (unsafe.getObjectVolatile(continuation, offset) === state)
                    continue
                }
                if (state !== claimedMarker && state !is Throwable) {
                    Failures.illegalStateWith("Inconsistent state ", state)
                    return null
                }
            }
            if (claimed != null) {
                val stateOffset = CancellableCall.STATE_OFFSET
                val callState = unsafe.getObjectVolatile(claimed, stateOffset)
                // A call that already completed with a cancel handler is detached rather than
                // reused, and a fresh call is returned instead.
                if (callState is CompletedResult && callState.cancelHandler != null) {
                    claimed.detach()
                } else {
                    // Before reuse, the decision field and the state are both reset to active so
                    // the call can be handed out again.
                    unsafe.putIntVolatile(claimed, CancellableCall.DECISION_OFFSET, 536870911)
                    unsafe.putObjectVolatile(claimed, stateOffset, ActiveState.INSTANCE)
                    reusable = claimed
                }
                if (reusable != null) {
                    return reusable
                }
            }
            return CancellableCall(2, continuation)
}
