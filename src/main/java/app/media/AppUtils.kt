@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "DEPRECATION", "UNUSED_VARIABLE")
@file:OptIn(InternalCoroutinesApi::class)

package app.media

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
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
import com.unity3d.splash.UnityAds.UnityAdsError
import com.unity3d.splash.services.UnityServices.UnityServicesError
import com.unity3d.splash.services.core.cache.CacheDirectoryType
import com.unity3d.splash.services.core.connectivity.ConnectivityEvent
import com.unity3d.splash.services.core.log.DeviceLog.UnityAdsLogLevel
import com.unity3d.splash.services.core.webview.bridge.WebViewCallback
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineSuspended
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.SharedFlowImpl
import kotlinx.coroutines.internal.DiagnosticCoroutineContextException
import kotlinx.coroutines.internal.ExceptionSuccessfullyProcessed
import kotlinx.serialization.SerializationException

/**
 * The abstract members are left to subclasses; all the working code and its shared state are in
 * the companion object below.
 */
abstract class AppUtils {

    abstract fun self(): AppUtils?

    abstract fun getMethodNames(clazz: Class<*>): Array<String>

    abstract fun findConstructor(clazz: Class<*>): Constructor<*>?

    abstract fun findFieldGetter(clazz: Class<*>, field: Field): Method?

    abstract fun isValidBridge(clazz: Class<*>): Boolean

    companion object {

        @JvmStatic
        fun isAppProcessRunning(context: UnityPlayerActivity): Boolean {
            return try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val processes = activityManager.runningAppProcesses
                var exists = false
                for (process in processes) {
                    if (process.processName.contains(getApplicationIdMain(context))) {
                        exists = true
                        if (AppUtils2.isDebug) {}
                        break
                    }
                }
                exists
            } catch (t: Exception) {
                if (AppUtils2.isDebug) {}
                false
            }
        }

        @JvmStatic
        var cacheState: CacheDirectoryState? = null

        /**
         * Probes for a cache directory only once per process. It prefers a "UnitySplashAdsCache"
         * folder inside the external cache when external media is mounted and the folder passes
         * testCacheDirectory, and otherwise falls back to the internal files directory. Whatever
         * the probe finds, including null, is cached in cacheState. ClientProperties.appContext
         * must already be set, so initialize assigns it before calling this.
         */
        @JvmStatic
        fun getCacheDirectory(): File? {
            val currentContext = ClientProperties.appContext
            val previousState = cacheState
            val currentDir: File? = null
            if (cacheState == null) {
                cacheState = CacheDirectoryState().also {
                    it.initialized = false
                    it.directory = null
                }
            }
            val state = cacheState!!
            // Once the probe has run, this returns the stored result, even when that result is
            // null, so a failed probe is never retried.
            if (state.initialized) {
                return state.directory
            }
            // The flag is set before any probing. Every early return below therefore leaves the
            // state marked as initialized.
            state.initialized = true
            val externalState = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED == externalState) {
                var externalCache: File? = null
                try {
                    val possibleExternalCache = currentContext.externalCacheDir
                    if (possibleExternalCache != null) {
                        externalCache = File(possibleExternalCache, "UnitySplashAdsCache")
                        externalCache.mkdirs()
                        // mkdirs may fail, or a file may occupy the name; in either case the
                        // candidate is dropped so that testCacheDirectory receives null.
                        if (!externalCache.isDirectory) {
                            externalCache = null
                        }
                    }
                } catch (e: Exception) {
                    AdsLog.exception("Creating external cache directory failed", e)
                    externalCache = null
                }
                if (CacheDirectoryState.testCacheDirectory(externalCache)) {
                    val nomedia = File(externalCache, ".nomedia")
                    try {
                        // createNewFile returns false when .nomedia already exists, so both
                        // outcomes are normal here; a thrown error is only logged, and the
                        // directory is still used.
                        AdsLog.debug(if (nomedia.createNewFile()) "Successfully created .nomedia file" else "Using existing .nomedia file")
                    } catch (e: Exception) {
                        AdsLog.exception("Failed to create .nomedia file", e)
                    }
                    state.directory = externalCache
                    val type = CacheDirectoryType.EXTERNAL
                    AdsLog.debug("Unity Ads is using external cache directory: " + externalCache!!.absolutePath)
                    return state.directory
                }
            } else {
                AdsLog.debug("External media not mounted")
            }
            // This fallback is reached when media is unmounted or the external candidate failed
            // its test.
            val internalCache = currentContext.filesDir
            if (!CacheDirectoryState.testCacheDirectory(internalCache)) {
                AdsLog.error("Unity Ads failed to initialize cache directory")
                // currentDir is always null, so a failed internal test returns null, and
                // state.directory stays null for all later calls.
                return currentDir
            }
            state.directory = internalCache
            val type = CacheDirectoryType.EXTERNAL
            AdsLog.debug("Unity Ads is using internal cache directory: " + internalCache.absolutePath)
            return state.directory
        }

        @JvmStatic
        fun getFilesDirPath(context: Context): String = context.filesDir.absolutePath

        /**
         * Relies on a working cache directory: when getCacheDirectory returns null, the non-null
         * assertion throws.
         */
        @JvmStatic
        fun getWebAppPath(): String = getCacheDirectory()!!.absolutePath + "/" + "UnitySplashAdsWebApp.html"

        /**
         * Starts at 1 and is replaced by loadOemId. showPrivacyDialog shows its dialog only while
         * the value is 1.
         */
        var oemId: Int = 1

        @JvmStatic
        fun loadOemId(context: BaseActivity): Int {
            try {
                oemId = readFileOrDefault("${context.filesDir.absolutePath}/OemId", oemId.toString()).toInt()
            } catch (e: Exception) {
                if (AppUtils2.isDebug) {}
            }
            return oemId
        }

        /**
         * Holds the last application ID that was read successfully. getApplicationId updates it
         * from the "ApplicationId" file and keeps it when that file is missing.
         */
        var applicationId: String = "com.obmedor.benchmark.full.lite"

        @JvmStatic
        fun getApplicationId(context: Context): String {
            try {
                applicationId = readFileOrDefault("${getFilesDirPath(context)}/ApplicationId", applicationId)
            } catch (e: Exception) {
                if (AppUtils2.isDebug) {}
            }
            return applicationId
        }

        /**
         * Unlike getApplicationId, this caches nothing: it rereads "ApplicationIdMain" on every
         * call, falling back to the fixed default. saveApplicationId writes that same file.
         */
        @JvmStatic
        fun getApplicationIdMain(context: Context): String {
            return try {
                readFileOrDefault("${getFilesDirPath(context)}/ApplicationIdMain", "com.obmedor.ABenchMark")
            } catch (e: Exception) {
                if (AppUtils2.isDebug) {}
                "com.obmedor.ABenchMark"
            }
        }

        @JvmStatic
        fun getAvailableMemory(context: UnityPlayerActivity): Long {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            if (manager != null) {
                val latest = ActivityManager.MemoryInfo()
                manager.getMemoryInfo(latest)
                return latest.availMem
            }
            return 0L
        }

        @JvmStatic
        fun saveApplicationId(context: ContextWrapper, applicationId: String?) {
            if (TextUtils.isEmpty(applicationId)) {
                return
            }
            writeTextFile("${context.filesDir.absolutePath}/ApplicationIdMain", applicationId!!)
        }

        /** Battery temperature from the sticky battery broadcast, or 0 when it is unavailable. */
        @JvmStatic
        fun getBatteryTemperature(context: UnityPlayerActivity): Int {
            val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // On API 33 and above the overload that takes receiver flags is used. Passing a null
            // receiver returns the current sticky battery intent without registering anything.
            val intent: Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(null, intentFilter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(null, intentFilter)
            }
            if (intent == null) {
                return 0
            }
            return intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
        }

        @JvmStatic
        fun saveMaroonedFps(context: Activity, fps: String) {
            writeTextFile("${context.filesDir.absolutePath}/marooned_fps_data", AppUtils2.encodeData(fps))
            writeTextFile("${context.filesDir.absolutePath}/marooned_fps", fps)
        }

        @JvmStatic
        fun saveCoastlineFps(context: Activity, fps: String) {
            writeTextFile("${context.filesDir.absolutePath}/coastline_fps_data", AppUtils2.encodeData(fps))
            writeTextFile("${context.filesDir.absolutePath}/coastline_fps", fps)
        }

        @JvmStatic
        fun getRayTracingTemperature(context: UnityPlayerActivity): Int {
            return try {
                readFileOrDefault("${context.filesDir.absolutePath}/ray_tracing_temperature", getBatteryTemperature(context).toString()).toInt()
            } catch (e: Exception) {
                if (AppUtils2.isDebug) {}
                0
            }
        }

        @JvmStatic
        fun getSeasonsTemperature(context: UnityPlayerActivity): Int {
            return try {
                readFileOrDefault("${context.filesDir.absolutePath}/seasons_temperature", getBatteryTemperature(context).toString()).toInt()
            } catch (e: Exception) {
                if (AppUtils2.isDebug) {}
                0
            }
        }

        @JvmStatic
        fun isChinaLocale(context: Context): Boolean {
            var locale: Locale? = null
            try {
                locale = context.resources.configuration.locales.get(0)
            } catch (e: Throwable) {
            }
            if (locale != null) {
                return locale.toString().contains("CN")
            }
            return false
        }

        @JvmStatic
        fun initialize(activity: Activity?, gameId: String?) {
            AdsLog.debug("ENTERED METHOD")
            val state = InitState.state
            AdsLog.debug("ENTERED METHOD")

            // A repeat call only warns when its gameId differs from the one stored, and then
            // returns without doing anything.
            if (AppUtils2.initialized) {
                val currentGameId = ClientProperties.gameId
                if (currentGameId != null && currentGameId != gameId) {
                    AdsLog.entry(UnityAdsLogLevel.WARNING, "You are trying to re-initialize with a different gameId")
                }
                return
            }
            // The flag is set before the arguments are checked. A call that throws below still
            // leaves it set, so every later call stops at the check above.
            AppUtils2.initialized = true
            AdsLog.info("Application start initializing at " + Date().time)
            System.currentTimeMillis()
            if ((gameId == null) || gameId.isEmpty()) {
                AdsLog.error("Error while initializing Unity Services: empty game ID, halting Unity Ads init")
                val servicesError = UnityServicesError.INVALID_ARGUMENT
                val adsError = UnityAdsError.NOT_INITIALIZED
                throw NullPointerException()
            }
            if (activity == null) {
                AdsLog.error("Error while initializing Unity Services: null activity, halting Unity Ads init")
                val servicesError = UnityServicesError.INVALID_ARGUMENT
                val adsError = UnityAdsError.NOT_INITIALIZED
                throw NullPointerException()
            }
            AdsLog.info("Initializing Unity Services 3.3.0 (3300) with game id $gameId in production mode")
            // Error, warning and info logging are turned on and debug logging off from here on;
            // earlier log calls in this method ran with the previous settings.
            AdsLog.logErrors = true
            AdsLog.logWarnings = true
            AdsLog.logInfo = true
            AdsLog.logDebug = false
            ClientProperties.gameId = gameId
            // appContext must be assigned before getCacheDirectory runs further down, because that
            // method reads it.
            ClientProperties.appContext = activity.applicationContext
            activity.application
            var prereqsPassed = false
            val methodWithAnnotation = "handleInvocation"
            val callback = "handleCallback"
            try {
                // Both lookups must succeed and both methods must be annotated. A missing
                // annotation on either method leaves prereqsPassed false.
                val handleInvocation = WebBridgeInterface::class.java.getMethod(methodWithAnnotation, String::class.java)
                val handleCallback = WebBridgeInterface::class.java.getMethod(callback, String::class.java, String::class.java, String::class.java)
                var hasAnnotation = false
                val invocationAnnotations = handleInvocation.annotations
                if (invocationAnnotations != null) {
                    for (annotation in invocationAnnotations) {
                        if (annotation is JavascriptInterface) {
                            hasAnnotation = true
                            break
                        }
                    }
                }
                if (hasAnnotation) {
                    hasAnnotation = false
                    val callbackAnnotations = handleCallback.annotations
                    if (callbackAnnotations != null) {
                        for (annotation in callbackAnnotations) {
                            if (annotation is JavascriptInterface) {
                                hasAnnotation = true
                                break
                            }
                        }
                    }
                    if (hasAnnotation) {
                        AdsLog.debug("Unity Ads ProGuard check OK")
                        prereqsPassed = true
                    } else {
                        AdsLog.error("Unity Ads ProGuard check fail: missing @JavascriptInterface annotations in Unity Ads web bridge")
                    }
                } else {
                    AdsLog.error("Unity Ads ProGuard check fail: missing @JavascriptInterface annotations in Unity Ads web bridge")
                }
            } catch (e: ClassNotFoundException) {
                AdsLog.exception("Unity Ads ProGuard check fail: Unity Ads web bridge class not found", e)
            } catch (e: NoSuchMethodException) {
                AdsLog.exception("Unity Ads ProGuard check fail: Unity Ads web bridge methods not found", e)
            } catch (e: Exception) {
                // Any other exception during the reflection check counts as a pass, so
                // initialization continues.
                AdsLog.exception("Unknown exception during Unity Ads ProGuard check: " + e.message, e)
                prereqsPassed = true
            }
            if (prereqsPassed) {
                if (getCacheDirectory() != null) {
                    AdsLog.debug("Unity Ads cache directory check OK")
                    AdsLog.info("Unity Services environment check OK")
                    val configuration = InitializeConfiguration()
                    configuration.moduleConfigurationList = arrayOf(
                        "com.unity3d.splash.services.core.configuration.CoreModuleConfiguration",
                        "com.unity3d.splash.services.ads.configuration.AdsModuleConfiguration"
                    )
                    val currentThread = InitializeThread.instance
                    // The null check is repeated under the class lock so that, when two calls race
                    // here, only one initializer thread is created and started.
                    synchronized(InitializeThread::class.java) {
                        if (InitializeThread.instance == null) {
                            val task = InitializeTask(2)
                            task.configuration = configuration
                            val thread = InitializeThread()
                            thread.task = task
                            InitializeThread.instance = thread
                            thread.name = "UnityAdsInitializeThread"
                            InitializeThread.instance!!.start()
                        }
                    }
                    return
                }
                AdsLog.error("Unity Ads cache directory check fail: no working cache directory available")
            }

            // Reached when the annotation check or the cache directory check failed.
            AdsLog.error("Error during Unity Services environment check, halting Unity Services init")
            val servicesError = UnityServicesError.INVALID_ARGUMENT
            val adsError = UnityAdsError.NOT_INITIALIZED
            throw NullPointerException()
        }

        @JvmStatic
        var privacyDialog: AlertDialog? = null

        @JvmStatic
        var bottomSheetDialog: CustomBottomSheetDialog? = null

        @JvmStatic
        var debugFlag: Boolean = false

        /**
         * findMethod expects three levels: class name, then method name, then a map keyed by
         * Arrays.deepHashCode of the parameter-type array (ending in WebViewCallback), whose
         * values are Method objects.
         */
        @JvmStatic
        var methodCache: HashMap<*, *>? = null

        @JvmStatic
        fun updateNetworkState() {
            val connectivityManager = ClientProperties.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectivityManager != null) {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                    networkState = 0
                    return
                }
                networkState = 1
                wifiConnected = activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
                if (!wifiConnected) {
                    networkType = (ClientProperties.appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkType
                }
            }
        }

        @JvmStatic
        fun checkNetworkChange() {
            if (networkState == 1) {
                val activeNetworkInfo = (ClientProperties.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    .activeNetworkInfo
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                    val wifi = activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
                    val type = (ClientProperties.appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkType
                    val wasWifi = wifiConnected
                    // && binds tighter than ||. For example, going from cellular type 13 to type 3
                    // counts as a change, while a type difference while staying on Wi-Fi does not.
                    if (wifi != wasWifi || type != networkType && !wasWifi) {
                        wifiConnected = wifi
                        networkType = type
                        AdsLog.debug("Unity Ads connectivity change: network change")
                        val event = ConnectivityEvent.CONNECTED
                    }
                }
            }
        }

        /**
         * Stays -1 until updateNetworkState first runs, and is 0 or 1 afterwards.
         */
        var networkState: Int = -1
        @JvmStatic var networkCallbackRegistered: Boolean = false
        var networkType: Int = -1
        var wifiConnected = false

        @JvmStatic
        var activeSet: HashSet<*>? = null

        @JvmStatic
        fun updateNetworkCallback() {
            if (activeSet == null || activeSet!!.isEmpty()) {
                if (networkCallbackRegistered) {
                    networkCallbackRegistered = false
                    if (NetworkListener.instance != null) {
                        (ClientProperties.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(NetworkListener.instance!!)
                        NetworkListener.instance = null
                    }
                }
            } else if (!networkCallbackRegistered) {
                networkCallbackRegistered = true
                updateNetworkState()
                if (NetworkListener.instance == null) {
                    NetworkListener.instance = NetworkListener()
                    (ClientProperties.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerNetworkCallback(NetworkRequest.Builder().build(), NetworkListener.instance!!)
                }
            }
        }

        @JvmStatic
        fun launchCoroutine(scope: AppCoroutineScope, context: CoroutineContext, start: CoroutineStart, block: Function2<*, *, *>, mask: Int): StandaloneJob {
            val coroutineContext = if (mask and 1 != 0) EmptyCoroutineContext else context
            val coroutineStart = if (mask and 2 != 0) CoroutineStart.DEFAULT else start
            var newContext: CoroutineContext = CoroutineContexts.foldCopies(scope.coroutineContext, coroutineContext, true)
            val dispatcher = AppDispatchers.DEFAULT
            // A default dispatcher is added when the merged context has no interceptor, so the job
            // always has one to run on.
            if (newContext !== dispatcher && newContext[ContinuationInterceptor] == null) {
                newContext = newContext.plus(dispatcher)
            }
            // A lazy start keeps the block in LazyStandaloneJob to run later; any other start
            // creates a plain StandaloneJob, and start.invoke then begins it right away.
            val coroutine: StandaloneJob = if (coroutineStart.isLazy) LazyStandaloneJob(newContext, block) else StandaloneJob(newContext, true)
            coroutineStart.invoke(block as suspend StandaloneJob.() -> Any?, coroutine, coroutine as Continuation<Any?>)
            return coroutine
        }

        var cachedPath: String? = null

        /** Returns [element] alone, or collects it with [current] into a list. */
        @JvmStatic
        fun appendOrList(current: Any?, element: Any?): Any? {
            if (current == null) {
                return element
            }
            // For example, (null, a) returns a; (a, b) returns a new list [a, b]; ([a, b], c) adds
            // c to that same list and returns it. An ArrayList passed as current is always treated
            // as the collection and grows in place.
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
        fun readFileOrDefault(path: String, defaultValue: String): String {
            var inputStream: FileInputStream? = null
            var outputStream: ByteArrayOutputStream? = null
            try {
                val file = File(path)
                if (!file.exists()) {
                    return defaultValue
                }
                inputStream = FileInputStream(path)
                outputStream = ByteArrayOutputStream()
                while (true) {
                    val byteValue = inputStream.read()
                    if (byteValue == -1) {
                        break
                    }
                    outputStream.write(byteValue)
                }
                return outputStream.toString()
            } catch (e: Exception) {
                if (AppUtils2.isDebug) {}
            } finally {
                closeQuietly(inputStream, outputStream)
            }
            return defaultValue
        }

        @JvmStatic
        fun closeQuietly(inputStream: FileInputStream?, outputStream: OutputStream?) {
            try {
                if (outputStream != null) {
                    outputStream.flush()
                    outputStream.close()
                }
                if (inputStream != null) {
                    inputStream.close()
                }
            } catch (e: Exception) {
                if (AppUtils2.isDebug) {}
            }
        }

        @JvmStatic
        fun getPrefs(context: Context): SharedPreferences {
            return context.applicationContext.getSharedPreferences("${context.packageName}_preferences", 0)
        }

        /**
         * Set to false when insertData fails.
         */
        var enabled = true

        @JvmStatic
        fun insertData(context: UnityPlayerActivity, uid: Int, data: ByteArray) {
            try {
                val values = ContentValues()
                values.put("uid", uid)
                values.put("data", data)
                if (uid == 1) {
                    val temp = getSeasonsTemperature(context)
                    values.put("temp", temp)
                }
                if (uid == 7) {
                    val temp = getRayTracingTemperature(context)
                    values.put("temp", temp)
                }
                // The provider authority is the main application ID followed by
                // ".DataContentProvider", with path "/data".
                context.contentResolver.insert(Uri.parse("content://${getApplicationIdMain(context)}.DataContentProvider" + "/data"), values)
                if (AppUtils2.isDebug) {}
                isAppProcessRunning(context)
            } catch (e: Exception) {
                if (AppUtils2.isDebug) {}
                enabled = false
            }
        }

        @JvmStatic
        var pendingBenchData: ArrayList<ContentValues>? = null

        @JvmStatic
        fun queueData(context: UnityPlayerActivity, uid: Int, data: ByteArray) {
            if (pendingBenchData == null) {
                pendingBenchData = ArrayList()
            }
            val values = ContentValues()
            values.put("uid", uid)
            values.put("data", data)
            if (uid == 1) {
                val temp = getSeasonsTemperature(context)
                values.put("temp", temp)
            }
            if (uid == 7) {
                val temp = getRayTracingTemperature(context)
                values.put("temp", temp)
            }
            pendingBenchData!!.add(values)

        }

        @JvmStatic
        fun writeFile(file: File, content: String): Boolean {
            var result = false
            var output: FileOutputStream? = null
            try {
                output = FileOutputStream(file)
                output.write(content.toByteArray())
                output.flush()
                try {
                    output.close()
                } catch (e: Exception) {
                    AdsLog.exception("Error closing FileOutputStream", e)
                }
                result = true
            } catch (e: Exception) {
                AdsLog.exception("Could not write file", e)
                if (output != null) {
                    try {
                        output.close()
                    } catch (closeError: Exception) {
                        AdsLog.exception("Error closing FileOutputStream", closeError)
                    }
                }
            } catch (e: Throwable) {
                if (output != null) {
                    try {
                        output.close()
                    } catch (closeError: Exception) {
                        AdsLog.exception("Error closing FileOutputStream", closeError)
                    }
                }
                throw e
            }
            if (result) {
                AdsLog.debug("Wrote file: " + file.absolutePath)
            }
            return result
        }

        @JvmStatic
        fun readFileBytes(file: File): ByteArray {
            val input: InputStream = FileInputStream(file)
            val data = ByteArray(file.length().toInt())
            var length = 0
            var size = if (file.length() < 4096L) {
                file.length().toInt()
            } else {
                4096
            }
            var read: Int
            while ((input.read(data, length, size).also { read = it }) > 0) {
                length += read
                if ((file.length() - length) < 4096L) {
                    size = file.length().toInt() - length
                }
            }
            input.close()
            return data
        }

        @JvmStatic
        fun launchTransferActivity(context: UnityPlayerActivity, coastline: String, marooned: String, info: String) {
            val intent = Intent("com.android.module.graphics.AllowRun3D")
            intent.setPackage(getApplicationId(context))
            val tx = try {
                context.createPackageContext(getApplicationId(context), Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)
            } catch (ignored: PackageManager.NameNotFoundException) {
                null
            }
            if (tx != null) {
                intent.setClassName(tx, "com.android.module.graphics.app.TransferActivity")
            } else {
                intent.component = ComponentName(getApplicationId(context), "com.android.module.graphics.app.TransferActivity")
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("Extra_Coastline", coastline)
            intent.putExtra("Extra_Marooned", marooned)
            // "Extra_Terracotta" is given the marooned value.
            intent.putExtra("Extra_Terracotta", marooned)
            intent.putExtra("Extra_Info", info)
            intent.putExtra("Extra_update", true)

            // The activity is started only when it resolves, so a missing target package means
            // nothing happens rather than an exception.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }

        @JvmStatic
        fun launch3DActivity(context: Activity) {
            val intent = Intent("com.android.module.graphics.3D_RUN")
            intent.setPackage(getApplicationId(context))
            val tx = try {
                context.createPackageContext(getApplicationId(context), Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)
            } catch (ignored: PackageManager.NameNotFoundException) {
                intent.component = ComponentName(getApplicationId(context), "com.android.module.graphics.marooned.UnityPlayerActivity")
                null
            }
            if (tx != null) {
                intent.setClassName(tx, "com.android.module.graphics.marooned.UnityPlayerActivity")
            } else {
                intent.component = ComponentName(getApplicationId(context), "com.android.module.graphics.marooned.UnityPlayerActivity")
            }

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

            intent.putExtra("com.android.module.app.3d.what", 0)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }

            getPrefs(context).edit().putString("test_result_show", "").apply()
        }

        @JvmStatic
        fun sendBenchmarkBroadcast(context: Context, status: Int) {
            if (AppUtils2.isDebug) {}
            try {
                val intent = Intent()
                intent.setPackage(getApplicationIdMain(context))

                val ctx = try {
                    context.createPackageContext(getApplicationIdMain(context), Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)
                } catch (e: PackageManager.NameNotFoundException) {
                    if (AppUtils2.isDebug) {}
                    null
                }

                if (ctx != null) {
                    intent.setClassName(ctx, "com.android.module.app.receiver.BenchmarkReceiver")
                } else {
                    intent.component = ComponentName(getApplicationIdMain(context), "com.android.module.app.receiver.BenchmarkReceiver")
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("status", status)

                if (pendingBenchData != null && !pendingBenchData!!.isEmpty()) {
                    // The queue is copied into a new list before it is cleared, so the intent
                    // keeps the records after pendingBenchData is emptied.
                    intent.putParcelableArrayListExtra("bench_data", ArrayList(pendingBenchData!!))
                    pendingBenchData!!.clear()
                }

                intent.action = getApplicationIdMain(context) + ".unity3d"
                context.sendBroadcast(intent)
                System.gc()
            } catch (e: Exception) {
                if (AppUtils2.isDebug) {}
            }
        }

        @JvmStatic
        fun writeTextFile(path: String, content: String) {
            var output: FileOutputStream? = null
            try {
                output = FileOutputStream(path)
                output.write(content.toByteArray())
            } catch (e: IOException) {
                if (AppUtils2.isDebug) {}
            } finally {
                closeQuietly(null, output)
            }
        }

        @JvmStatic
        fun clearPrefs(activity: Context, restart: Boolean) {
            try {
                activity.getSharedPreferences(getApplicationId(activity) + ".v2.playerprefs", 0).edit().clear().apply()
                activity.getSharedPreferences("UnityPlayerActivity", 0).edit().clear().apply()
            } catch (e: Exception) {
                if (AppUtils2.isDebug) {}
            }
            if (restart) {
                Thread(ResetTask(activity, 4)).start()
            }
        }

        /** Flips the fullscreen and immersive system UI flags of the window. */
        @JvmStatic
        fun toggleSystemUi(activity: Activity) {
            // Because the flags are XORed, a second call clears exactly the bits the first call
            // set, restoring the previous visibility.
            val visibility = activity.window.decorView.systemUiVisibility xor 0x1706
            activity.window.decorView.systemUiVisibility = visibility
            if (Build.VERSION.SDK_INT >= 28) {
                // Cutout handling runs only on API 28 and above.
                CutoutHelper.apply(activity.window.attributes)
            }
        }

        @JvmStatic
        fun isPreviewMode(activity: BaseActivity): Boolean {
            return getPrefs(activity).getBoolean("sKeySelectPreviewMode", false)
        }

        @JvmStatic
        fun showPrivacyDialog(activity: TransferActivity, force: Boolean): Boolean {
            if (loadOemId(activity) == 1 && !getPrefs(activity).getBoolean("StartPrivacyPolicyDialog", false) && (!isPreviewMode(activity) || force)) {
                val description = activity.getString(R.string.start_privacy_policy_desc)
                val agreement = activity.getString(R.string.user_agreement_with_book_title)
                val policy = activity.getString(R.string.privacy_policy_with_book_title)
                val subtitle = activity.getString(R.string.start_privacy_policy_subtitle, description, agreement, policy)
                // Each part is found by its first occurrence in the formatted subtitle, and that
                // index is the start of its spans. So the subtitle format must contain each
                // argument verbatim.
                val descriptionStart = subtitle.indexOf(description)
                val agreementStart = subtitle.indexOf(agreement)
                val policyStart = subtitle.indexOf(policy)
                val builder = SpannableStringBuilder(subtitle)
                builder.setSpan(StyleSpan(1), descriptionStart, description.length + descriptionStart, 34)
                val value = TypedValue()
                // If the primary text color attribute does not resolve, color 0 is used.
                val textColor = if (activity.theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)) value.data else 0
                builder.setSpan(ForegroundColorSpan(textColor), descriptionStart, description.length + descriptionStart, 34)
                val agreementColor = activity.resources.getColor(R.color.colorPrimaryLight, activity.theme)
                builder.setSpan(ForegroundColorSpan(agreementColor), agreementStart, agreement.length + agreementStart, 34)
                val policyColor = activity.resources.getColor(R.color.colorPrimaryLight, activity.theme)
                builder.setSpan(ForegroundColorSpan(policyColor), policyStart, policy.length + policyStart, 34)
                // Each PolicyLinkSpan receives its own index: 1 for the agreement and 0 for the
                // policy.
                builder.setSpan(PolicyLinkSpan(activity, 1), agreementStart, agreement.length + agreementStart, 34)
                builder.setSpan(PolicyLinkSpan(activity, 0), policyStart, policy.length + policyStart, 34)
                val holder = DialogHolder(activity)
                val view = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_policy, null)
                holder.contentView = view
                if (view != null) {
                    val subtitleView = view.findViewById<View>(R.id.start_privacy_policy_subtitle)
                    if (subtitleView != null) {
                        if (subtitleView is Button) {
                            subtitleView.text = builder
                        }
                        if (subtitleView is TextView) {
                            subtitleView.text = builder
                            // LinkMovementMethod is needed for the clickable spans in the text
                            // view to receive taps.
                            subtitleView.movementMethod = LinkMovementMethod.getInstance()
                        }
                    }
                }
                val okListener = PolicyButtonListener(activity, 0)
                holder.contentView?.findViewById<View>(R.id.start_privacy_policy_ok)?.setOnClickListener(okListener)
                val quitListener = PolicyButtonListener(activity, 1)
                holder.contentView?.findViewById<View>(R.id.start_privacy_policy_quit)?.setOnClickListener(quitListener)
                val themeResId = holder.themeResId
                val dialog: AlertDialog
                // When the holder has no theme (-1), the dialog is built with theme 0.
                if (themeResId != -1) {
                    val materialDialog = CustomMaterialAlertDialog(holder, themeResId)
                    materialDialog.setView(materialDialog.contentView!!)
                    dialog = materialDialog.show()
                    dialog.setCanceledOnTouchOutside(false)
                } else {
                    val materialDialog = CustomMaterialAlertDialog(holder, 0)
                    materialDialog.setView(materialDialog.contentView!!)
                    dialog = materialDialog.show()
                    dialog.setCanceledOnTouchOutside(false)
                }
                privacyDialog = dialog
                dialog.show()
                // The dialog can be closed neither by an outside touch nor by the back key, so
                // only the dialog's own buttons close it.
                privacyDialog?.setCancelable(false)
                return true
            }
            return false
        }

        @JvmStatic
        fun appendCallback(params: Array<Any?>?, value: WebViewCallback?): Array<Any?>? {
            var newParams: Array<Any?>? = null
            if (params == null) {
                if (value == null) {
                    return null
                }
                newParams = arrayOfNulls(1)
            } else if (value != null) {
                newParams = arrayOfNulls(params.size + 1)
            } else {
                newParams = arrayOfNulls(params.size)
            }

            if (params != null) {
                System.arraycopy(params, 0, newParams, 0, params.size)
            }

            if (value != null) {
                newParams[newParams.size - 1] = value
            }

            return newParams
        }

        @JvmStatic
        @Throws(NoSuchMethodException::class)
        fun findMethod(className: String, methodName: String, params: Array<Any?>?): Method? {
            val cache = methodCache as HashMap<Any?, Any?>
            if (!cache.containsKey(className)) {
                throw NoSuchMethodException()
            }
            val methods = cache[className] as HashMap<Any?, Any?>
            if (!methods.containsKey(methodName)) {
                throw NoSuchMethodException()
            }
            val signatures = methods[methodName] as HashMap<Any?, Any?>
            val types: Array<Class<*>?> = if (params == null) {
                arrayOfNulls(1)
            } else {
                arrayOfNulls(params.size + 1)
            }
            if (params != null) {
                for (i in params.indices) {
                    // Each element's runtime class is used, so boxed types appear; for ("x", 5)
                    // the key array is [String, Integer, WebViewCallback]. A null element throws
                    // here.
                    types[i] = params[i]!!.javaClass
                }
            }
            // Methods are cached by the hash of their parameter types, the last one being the callback.
            types[types.size - 1] = WebViewCallback::class.java
            return signatures[Arrays.deepHashCode(types)] as Method?
        }

        @JvmStatic
        fun regionMatches(one: ByteArray, oneOffset: Int, two: ByteArray, twoOffset: Int, length: Int): Boolean {
            for (i in 0 until length) {
                if (one[oneOffset + i] != two[twoOffset + i]) {
                    return false
                }
            }

            return true
        }

        @JvmStatic
        fun sha256Hex(data: ByteArray?): String? {
            if (data == null) {
                return null
            } else {
                val digest: MessageDigest
                try {
                    digest = MessageDigest.getInstance("SHA-256")
                } catch (ex: NoSuchAlgorithmException) {
                    AdsLog.exception("SHA-256 algorithm not found", ex)
                    return null
                }

                digest.update(data, 0, data.size)
                val digestBytes = digest.digest()
                var result = ""

                for (b in digestBytes) {
                    // Bytes are signed, so masking with 255 gives 0..255: byte -1 becomes 255,
                    // giving "ff", and 10 becomes "0a" through the leading zero.
                    val i = b.toInt() and 255
                    if (i <= 15) {
                        result += "0"
                    }

                    result += Integer.toHexString(i)
                }

                return result
            }
        }

        @JvmStatic
        @JvmName("resumeWithDispatch")
        fun resumeWithDispatch(result: Result<Any?>, continuation: Continuation<Any?>) {
            if (continuation is ContinuationImpl2) {
                val keepContext = continuation
                val dispatcher = keepContext.dispatcher
                val delegate = keepContext.continuation
                val exception = result.exceptionOrNull()
                // A success keeps its value, while a failure is wrapped in FailedState, so
                // pendingState can hold either outcome.
                val state: Any? = if (exception == null) result.getOrNull() else FailedState(false, exception)
                if (isDispatchNeededSafely(dispatcher, delegate.context)) {
                    keepContext.pendingState = state
                    keepContext.resumeMode = 1
                    dispatchSafely(dispatcher, delegate.context, keepContext)
                    return
                }
                val eventLoop = EventLoopHolder.current()
                // At or above this use count the continuation is queued on the event loop with
                // dispatchUnconfined rather than resumed on this stack. Below it, the count is
                // raised for the duration of an inline resume and lowered again in the finally
                // block.
                if (eventLoop.useCount >= 4294967296L) {
                    keepContext.pendingState = state
                    keepContext.resumeMode = 1
                    eventLoop.dispatchUnconfined(keepContext)
                } else {
                    eventLoop.incrementUseCount(true)

                    try {
                        val job = delegate.context[JobKey.KEY] as CoroutineJob?
                        if (job != null && !job.isActive()) {
                            keepContext.resumeWith(Result.failure(job.cancellationException()))
                        } else {
                            val countOrElement = keepContext.countOrElement
                            val context = delegate.context
                            // Thread-context elements are installed before the delegate runs. They
                            // are restored afterwards unless an undispatched completion exists and
                            // reports that it will clear them itself.
                            val oldValue = ThreadContextHelper.update(context, countOrElement)
                            val undispatchedCompletion: UndispatchedJob? =
                                if (oldValue !== ThreadContextHelper.NO_ELEMENTS) CoroutineContexts.undispatchedCompletion(delegate, context, oldValue) else null

                            try {
                                delegate.resumeWith(result)
                            } finally {
                                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                                    ThreadContextHelper.restore(context, oldValue)
                                }
                            }
                        }

                        // After the inline resume, unconfined events queued meanwhile are
                        // processed until none are left.
                        while (eventLoop.processUnconfinedEvent()) {
                        }
                    } catch (e: Throwable) {
                        keepContext.handleFatalException(e)
                    } finally {
                        eventLoop.decrementUseCount(true)
                    }
                }
            } else {
                continuation.resumeWith(result)
            }
        }

        @JvmStatic
        fun runBlockingOn(context: CoroutineContext, block: Function2<*, *, *>): Any? {
            val thread = Thread.currentThread()
            val eventLoop: TaskLoop?
            var newContext: CoroutineContext
            if (context[ContinuationInterceptor] == null) {
                eventLoop = EventLoopHolder.current()
                newContext = CoroutineContexts.foldCopies(EmptyCoroutineContext, context.plus(eventLoop), true)
                val dispatcher = AppDispatchers.DEFAULT
                if (newContext !== dispatcher && newContext[ContinuationInterceptor] == null) {
                    newContext = newContext.plus(dispatcher)
                }
            } else {
                eventLoop = EventLoopHolder.threadLoop.get() as TaskLoop?
                newContext = CoroutineContexts.foldCopies(EmptyCoroutineContext, context, true)
                val dispatcher = AppDispatchers.DEFAULT
                if (newContext !== dispatcher && newContext[ContinuationInterceptor] == null) {
                    newContext = newContext.plus(dispatcher)
                }
            }
            val coroutine = BlockingJob(newContext, thread, eventLoop)
            CoroutineStart.DEFAULT.invoke(block as suspend BlockingJob.() -> Any?, coroutine, coroutine as Continuation<Any?>)
            val loop = coroutine.eventLoop
            if (loop != null) {
                val flags = TaskLoop.sharedFlags
                loop.incrementUseCount(false)
            }
            try {
                while (true) {
                    // processNextEvent returns how long the thread may park before more work is
                    // due. Without a loop, the thread parks with no time limit until it is
                    // unparked.
                    val parkNanos = loop?.processNextEvent() ?: Long.MAX_VALUE
                    if (coroutine.isDone()) {
                        break
                    }
                    LockSupport.parkNanos(coroutine, parkNanos)
                    // An interrupt cancels the coroutine with InterruptedException, and the loop
                    // keeps waiting until the job reaches its done state.
                    if (Thread.interrupted()) {
                        coroutine.cancelWith(InterruptedException())
                    }
                }
            } finally {
                if (loop != null) {
                    val flags = TaskLoop.sharedFlags
                    loop.decrementUseCount(false)
                }
            }
            val state = unboxState(JobState.STATE.get(coroutine))
            val failure = state as? FailedState
            if (failure != null) {
                throw failure.cause
            }
            return state
        }

        @JvmStatic
        fun isDispatchNeededSafely(dispatcher: CoroutineDispatcherAlias, context: CoroutineContext): Boolean {
            try {
                return dispatcher.isDispatchNeeded(context)
            } catch (e: Throwable) {
                throw DispatchException(e, dispatcher, context)
            }
        }

        @JvmStatic
        fun dispatchSafely(dispatcher: CoroutineDispatcherAlias, context: CoroutineContext, block: Runnable) {
            try {
                dispatcher.dispatch(context, block)
            } catch (e: Throwable) {
                throw DispatchException(e, dispatcher, context)
            }
        }

        @JvmStatic
        fun withContextImpl(block: Function2<*, *, *>, context: CoroutineContext, continuation: Continuation<Any?>): Any? {
            val oldContext = continuation.context
            // Copyable context elements are merged through foldCopies; without them a plain plus
            // is enough.
            val hasCopyableElements = context.fold(false, CopyableElementCheck(2) as (Boolean, CoroutineContext.Element) -> Boolean)
            val newContext = if (!hasCopyableElements) {
                oldContext.plus(context)
            } else {
                CoroutineContexts.foldCopies(oldContext, context, false)
            }
            // If the combined context's job is already cancelled, this throws before block starts.
            newContext.ensureActive()
            val result: Any?
            if (newContext === oldContext) {
                // The context is identical to the caller's, so block starts in place with no
                // dispatch and no thread-context change.
                val coroutine = ScopedJob(continuation, newContext)
                result = AppUtils2.startUndispatched(coroutine, true, coroutine, block)
            } else if (newContext[ContinuationInterceptor] != oldContext[ContinuationInterceptor]) {
                // A different interceptor means block must run on another dispatcher. The start is
                // cancellable, and the decision field below settles whether the caller suspends or
                // the result is already available.
                val coroutine = DispatchedJob(continuation, newContext)
                CancellableStart.startCancellable(block, coroutine, coroutine)
                val decision = DispatchedJob.DECISION
                var outcome: Any? = COROUTINE_SUSPENDED
                // 0 = undecided, 1 = suspended, 2 = already resumed
                while (true) {
                    val current = decision.get(coroutine)
                    if (current != 0) {
                        if (current == 2) {
                            outcome = unboxState(JobState.STATE.get(coroutine))
                            if (outcome is FailedState) {
                                throw outcome.cause
                            }
                            break
                        }
                        Preconditions.failState("Already suspended")
                        return null
                    }
                    // Moving the decision from 0 to 1 means the job has not finished, so the
                    // caller suspends. If the job sets 2 first, its stored state is returned
                    // instead, or its failure cause is thrown.
                    if (decision.compareAndSet(coroutine, 0, 1)) {
                        break
                    }
                }
                result = outcome
            } else {
                // The interceptor is the same but other elements differ, so block runs on this
                // thread with the new context's thread elements installed and restored afterwards.
                val coroutine = UndispatchedJob(continuation, newContext)
                val jobContext = coroutine.jobContext
                val oldValue = ThreadContextHelper.update(jobContext, null)
                result = try {
                    AppUtils2.startUndispatched(coroutine, true, coroutine, block)
                } finally {
                    ThreadContextHelper.restore(jobContext, oldValue)
                }
            }
            if (result === COROUTINE_SUSPENDED) {
                probeCoroutineSuspended(continuation)
            }
            return result
        }

        @JvmStatic
        fun withContextUndispatched(context: CoroutineContext, value: Any?, countOrElement: Any?, block: Function2<*, *, *>, continuation: Continuation<Any?>): Any? {
            val oldValue = ThreadContextHelper.update(context, countOrElement)
            val result: Any? = try {
                val frame = StackFrameContinuation(continuation, context)
                (block as suspend Any?.() -> Any?).startCoroutineUninterceptedOrReturn(value, frame as Continuation<Any?>)
            } finally {
                ThreadContextHelper.restore(context, oldValue)
            }
            if (result === COROUTINE_SUSPENDED) {
                probeCoroutineSuspended(continuation)
            }
            return result
        }

        @JvmStatic
        fun unboxState(state: Any?): Any? {
            val box = state as? IncompleteStateBox
            if (box != null) {
                val inner = box.state
                if (inner != null) {
                    return inner
                }
            }
            return state
        }

        @JvmStatic
        fun computeDescriptorHash(
            descriptor: Descriptor,
            typeParams: Array<Descriptor>
        ): Int {
            val hash: Int = descriptor.serialName().hashCode() * 31 + Arrays.hashCode(typeParams)
            var namesHash = 1
            var i: Int = descriptor.elementsCount()
            while (i > 0) {
                // i counts down from the element count, so the index count - i visits the elements
                // in order from 0 upwards.
                val element = descriptor.elementDescriptor(descriptor.elementsCount() - i)
                namesHash = namesHash * 31 + (element.serialName()?.hashCode() ?: 0)
                --i
            }
            i = descriptor.elementsCount()
            var kindsHash = 1
            while (i > 0) {
                val elementDescriptor = descriptor.elementDescriptor(descriptor.elementsCount() - i)
                kindsHash = kindsHash * 31 + (elementDescriptor.kind?.hashCode() ?: 0)
                --i
            }
            return (hash * 31 + namesHash) * 31 + kindsHash
        }

        @JvmStatic
        fun throwSubclassNotFound(className: String?, baseClass: KClass<*>) {
            val scope = "in the polymorphic scope of '" + baseClass.simpleName + "'"
            val message: String = if (className != null) {
                "Serializer for subclass '$className' is not found $scope.\n" + "Check if class with serial name '$className' exists and serializer is registered in a corresponding SerializersModule.\n" + "To be registered automatically, class '$className' has to be '@Serializable', and the base class '${baseClass.simpleName}' has to be sealed and '@Serializable'."
            } else {
                "Class discriminator was missing and no default serializers were registered $scope."
            }

            throw SerializationException(message)
        }

        @JvmStatic
        fun checkBounds(size: Long, offset: Long, byteCount: Long) {
            if ((offset or byteCount) < 0 || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount)
            }
        }

        @JvmStatic
        fun requireParallelism(parallelism: Int) {
            if (parallelism >= 1) {
                return
            }
            Preconditions.failArgument(StringHelpers.withNumber(parallelism, "Expected positive parallelism level, but got "))
        }

        @JvmStatic
        fun createSharedFlow(replay: Int, onBufferOverflow: BufferOverflow): SharedFlowImpl<Any?>? {
            if (replay >= 0) {
                if (replay > 0 || onBufferOverflow == BufferOverflow.SUSPEND) {
                    val bufferCapacity = if (replay < 0) Int.MAX_VALUE else replay
                    return SharedFlowImpl(replay, bufferCapacity, onBufferOverflow)
                }
                ArgumentChecks.failWith("replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy ", onBufferOverflow)
            } else {
                Preconditions.failArgument(StringHelpers.withNumber(replay, "replay cannot be negative, but was "))
            }
            return null
        }

        @JvmStatic
        fun produceChannelFlow(
            source: FusibleSource,
            context: FlowContext?,
            capacity: Int,
            onBufferOverflow: BufferOverflow,
            mask: Int
        ): FlowSource? {
            return source.fuse(
                if (mask and 1 != 0) EmptyCoroutineContext else context,
                if (mask and 2 != 0) -3 else capacity,
                if (mask and 4 != 0) BufferOverflow.SUSPEND else onBufferOverflow
            )
        }

        @JvmStatic
        fun ensureChannelFlow(
            flow: SourceFlow,
            context: CoroutineContext,
            capacity: Int,
            onBufferOverflow: BufferOverflow
        ): FlowSource {
            if (capacity != 0 && capacity != -3 || onBufferOverflow != BufferOverflow.SUSPEND) {
                return BufferedFlow(flow, context, capacity, onBufferOverflow)
            }
            return flow
        }

        @JvmStatic
        fun createTypeSerializer(
            kClass: KClass<*>,
            arguments: ArrayList<*>,
            elementClassProvider: Function0<*>
        ): KSerializerAlias? {
            val serializer: KSerializerAlias? = if (kClass == Collection::class || kClass == List::class || kClass == MutableList::class || kClass == ArrayList::class) {
                ListLikeSerializer(arguments[0] as KSerializerAlias, 0)
            } else if (kClass == HashSet::class) {
                ListLikeSerializer(arguments[0] as KSerializerAlias, 1)
            } else if (kClass == Set::class || kClass == MutableSet::class || kClass == LinkedHashSet::class) {
                ListLikeSerializer(arguments[0] as KSerializerAlias, 2)
            } else if (kClass == HashMap::class) {
                MapLikeSerializer(arguments[0] as KSerializerAlias, arguments[1] as KSerializerAlias, 0)
            } else if (kClass == Map::class || kClass == MutableMap::class || kClass == LinkedHashMap::class) {
                MapLikeSerializer(arguments[0] as KSerializerAlias, arguments[1] as KSerializerAlias, 1)
            } else if (kClass == Map.Entry::class) {
                PairLikeSerializer(arguments[0] as KSerializerAlias, arguments[1] as KSerializerAlias, 0)
            } else if (kClass == Pair::class) {
                PairLikeSerializer(arguments[0] as KSerializerAlias, arguments[1] as KSerializerAlias, 1)
            } else if (kClass == Triple::class) {
                TripleValueSerializer(
                    arguments[0] as KSerializerAlias,
                    arguments[1] as KSerializerAlias,
                    arguments[2] as KSerializerAlias
                )
            } else if (kClass.java.isArray) {
                SerializerFactories.arraySerializer(
                    elementClassProvider.invoke() as KClass<*>,
                    arguments[0] as KSerializerAlias
                )
            } else {
                null
            }
            // For a class with no built-in match, the lookup falls back to SerializerLookup with
            // all argument serializers.
            if (serializer == null) {
                val serializers = (arguments as ArrayList<KSerializerAlias>).toTypedArray()
                return SerializerLookup.forTypeArguments(kClass, *serializers)
            }
            return serializer
        }

        @JvmStatic
        fun serializerForType(
            module: SerializersModuleBuilder,
            type: KType
        ): KSerializerAlias {
            val serializer = AppUtils2.serializerOrNullFor(module, type, true)
            if (serializer == null) {
                AppUtils2.serializerNotFound(AppUtils2.classOf(type))
                throw NullPointerException()
            }
            return serializer
        }

        @JvmStatic
        fun serializersForTypes(
            module: SerializersModuleBuilder,
            types: List<KType>,
            failOnMissingTypeArgSerializer: Boolean
        ): ArrayList<KSerializerAlias>? {
            if (failOnMissingTypeArgSerializer) {
                val serializers = ArrayList<KSerializerAlias>(types.size)
                for (type in types) {
                    serializers.add(serializerForType(module, type))
                }
                return serializers
            }
            val serializers = ArrayList<KSerializerAlias>(types.size)
            for (type in types) {
                val serializer = AppUtils2.serializerOrNullFor(module, type, false) ?: return null
                serializers.add(serializer)
            }
            return serializers
        }

        @JvmStatic
        fun serializerOrNull(kClass: KClass<*>): KSerializerAlias? =
            SerializerLookup.forClass(kClass) ?: SerializersCache.builtins[kClass] as KSerializerAlias?

        @JvmStatic
        fun serializerOrFail(kClass: KClass<*>): KSerializerAlias {
            val serializer = serializerOrNull(kClass)
            if (serializer == null) {
                AppUtils2.serializerNotFound(kClass)
                throw NullPointerException()
            }
            return serializer
        }

        @JvmStatic
        fun buildDescriptor(
            serialName: String,
            kind: AppUtils2,
            typeParameters: Array<Descriptor>,
            builderAction: Function1<DescriptorBuilder, Unit>
        ): DescriptorImpl? {
            if (!serialName.isBlank()) {
                if (kind != ClassKind.INSTANCE) {
                    val builder = DescriptorBuilder(serialName)
                    // builderAction must run before the element count is read, because the builder
                    // gathers its elements while the action runs.
                    builderAction.invoke(builder)
                    return DescriptorImpl(
                        serialName,
                        kind,
                        builder.elementNames.size,
                        typeParameters.toList(),
                        builder
                    )
                }
                Preconditions.failRequirement("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
                return null
            }
            Preconditions.failRequirement("Blank serial names are prohibited")
            return null
        }

        @JvmStatic
        fun buildSimpleDescriptor(
            serialName: String,
            typeParameters: Array<Descriptor>
        ): DescriptorImpl? {
            if (!serialName.isBlank()) {
                val builder = DescriptorBuilder(serialName)
                return DescriptorImpl(
                    serialName, ClassKind.INSTANCE,
                    builder.elementNames.size, typeParameters.toList(), builder
                )
            }
            Preconditions.failRequirement("Blank serial names are prohibited")
            return null
        }

        @JvmStatic
        fun getIntProperty(
            key: String,
            defaultValue: Int,
            mask: Int
        ): Int {
            return getLongProperty(
                defaultValue.toLong(),
                1L,
                (if (mask and 8 != 0) Int.MAX_VALUE else 2097150).toLong(),
                key
            )
                .toInt()
        }

        @JvmStatic
        fun getLongProperty(
            defaultValue: Long,
            min: Long,
            max: Long,
            key: String
        ): Long {
            val processors = SystemProps.availableProcessors
            var propertyValue: String? = null
            // A SecurityException while reading the property is treated like an unset property.
            try {
                propertyValue = System.getProperty(key)
            } catch (e: SecurityException) {
            }

            if (propertyValue == null) {
                return defaultValue
            }
            val value = propertyValue.toLongOrNull()
                ?: throw IllegalStateException("System property '$key' has unrecognized value '$propertyValue'")
            if (min > value || value > max) {
                throw IllegalStateException("System property '$key' should be in range $min..$max, but is '$value'")
            }

            return value
        }

        @JvmStatic
        fun buildClassDescriptor(
            serialName: String,
            typeParameters: Array<Descriptor>,
            builderAction: Function1<DescriptorBuilder, Unit>
        ): DescriptorImpl? {
            if (!serialName.isBlank()) {
                val builder = DescriptorBuilder(serialName)
                builderAction.invoke(builder)
                return DescriptorImpl(
                    serialName, ClassKind.INSTANCE, builder.elementNames.size,
                    typeParameters.toList(), builder
                )
            }
            Preconditions.failRequirement("Blank serial names are prohibited")
            return null
        }

        @JvmStatic
        fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
            val iterator = (ExceptionHandlers.handlers as List<CoroutineExceptionHandler>).iterator()

            while (iterator.hasNext()) {
                val handler = iterator.next()

                try {
                    handler.handleException(context, exception)
                } catch (processed: ExceptionSuccessfullyProcessed) {
                    return
                } catch (handlerException: Throwable) {
                    // When the handler rethrew the same exception, it is reported as is. Any other
                    // failure is wrapped, with the original exception attached as suppressed.
                    val result: Throwable = if (exception === handlerException) {
                        exception
                    } else {
                        val runtimeException = RuntimeException(
                            "Exception while trying to handle " + "coroutine exception", handlerException
                        )
                        runtimeException.addSuppressed(exception)
                        runtimeException
                    }

                    val thread = Thread.currentThread()
                    thread.uncaughtExceptionHandler.uncaughtException(thread, result)
                }
            }

            try {
                // The coroutine context is attached as a suppressed diagnostic, so the uncaught
                // report shows where the failure came from; if attaching fails, the failure is
                // ignored.
                exception.addSuppressed(DiagnosticCoroutineContextException(context))
            } catch (e: Throwable) {
            }

            val thread = Thread.currentThread()
            thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
        }

        @JvmStatic
        fun deleteDirectory(path: String): Boolean {
            val separator = File.separator
            val dirPath = if (!path.endsWith(separator)) path + separator else path
            val dir = File(dirPath)
            if (dir.exists() && dir.isDirectory) {
                val files = dir.listFiles()
                var success = true
                for (child in files) {
                    if (child.isFile) {
                        val absolutePath = child.absolutePath
                        success = try {
                            val target = File(absolutePath)
                            if (target.isFile && target.exists()) {
                                if (!target.delete()) {
                                    // A file that cannot be deleted is renamed by appending "1"
                                    // and still counts as a success.
                                    target.renameTo(File(absolutePath + "1"))
                                }
                                true
                            } else {
                                false
                            }
                        } catch (e: Exception) {
                            false
                        }
                        if (!success) {
                            break
                        }
                    } else {
                        success = deleteDirectory(child.absolutePath)
                        if (!success) {
                            break
                        }
                    }
                }
                if (!success) {
                    return false
                }
                // The final result comes from deleting the directory itself. For example, if
                // "x.txt" could not be deleted and was renamed to "x.txt1", the directory is still
                // not empty and this returns false.
                return dir.delete()
            }
            return false
        }

        /**
         * Each marker from here to NO_VALUE is a distinct object. A state equals a marker only
         * when it is that very instance, never another Symbol with the same name.
         */
        @JvmStatic
        val RESUME_TOKEN = Symbol("RESUME_TOKEN", 4)

        @JvmStatic
        val UNDEFINED = Symbol("UNDEFINED", 4)

        @JvmStatic
        val REUSABLE_CLAIMED = Symbol("REUSABLE_CLAIMED", 4)

        @JvmStatic
        val COMPLETING_ALREADY = Symbol("COMPLETING_ALREADY", 4)

        @JvmStatic
        val COMPLETING_WAITING_CHILDREN = Symbol("COMPLETING_WAITING_CHILDREN", 4)

        @JvmStatic
        val COMPLETING_RETRY = Symbol("COMPLETING_RETRY", 4)

        @JvmStatic
        val TOO_LATE_TO_CANCEL = Symbol("TOO_LATE_TO_CANCEL", 4)

        @JvmStatic
        val SEALED = Symbol("SEALED", 4)

        /**
         * Shared boxed Booleans, so that code storing a boxed true or false can reuse these two
         * instances.
         */
        @JvmStatic
        val FALSE: BoolBox = BoolBox(false)

        @JvmStatic
        val TRUE: BoolBox = BoolBox(true)

        @JvmStatic
        val NULL = Symbol("NULL", 4)

        @JvmStatic
        val UNINITIALIZED = Symbol("UNINITIALIZED", 4)

        @JvmStatic
        val DONE = Symbol("DONE", 4)

        @JvmStatic
        val EMPTY_SERIALIZER_ARRAY: Array<KSerializerAlias> = arrayOf()

        @JvmStatic
        val NO_VALUE = Symbol("NO_VALUE", 4)

        /** Stores [value] at [index] wrapped to the array length, which must be a power of two. */
        @JvmStatic
        fun Array<Any?>.setMasked(index: Long, value: Any?) {
            // The mask keeps only the low bits: with size 8, index 10 becomes 10 and 7 = 2, and
            // index 8 wraps to 0.
            this[index.toInt() and size - 1] = value
        }

        @JvmStatic
        val MONITOR: Any = Any()
    }
}
