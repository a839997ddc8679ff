/*
 * Helpers for a benchmark app that keep small settings in files under filesDir and in a private
 * SharedPreferences file. They launch the 3D player activity in another package, hand results back
 * to the transfer activity, and report status and bench data to a main app by content-provider
 * insert or by explicit broadcast. The companion fields act as shared process-wide state:
 * applicationId and oemId are caches refreshed from files on each getter call, pendingBenchData
 * fills through queueBenchData and is drained by sendBenchmarkStatus, and providerAvailable is
 * cleared when an insert throws. The abstract instance part holds record-reflection hooks that
 * throw by default, plus variant-dependent hashCode and toString.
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
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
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
import kotlinx.coroutines.channels.BufferOverflow

/**
 * The variant byte picks the behaviour of the final hashCode and toString; each concrete subclass
 * supplies duplicate.
 */
abstract class BenchmarkHelper(@JvmField val variant: Byte) {

    /**
     * Throws every time, which matches isRecord answering false here, so a subclass that reports
     * records must also override this, getAccessor and getCanonicalRecordConstructor.
     */
    open fun getRecordComponentNames(type: Class<*>): Array<String> {
        throw UnsupportedOperationException("Records are not supported on this JVM, this method should not be called")
    }

    open fun isRecord(type: Class<*>): Boolean {
        return false
    }

    /**
     * With variant 25 the hash comes from toString, which is then the simple class name, so all
     * variant-25 instances of one subclass share a hash; any other variant keeps the identity
     * hash.
     */
    final override fun hashCode(): Int {
        return when (variant.toInt()) {
            25 -> toString().hashCode()
            else -> super.hashCode()
        }
    }

    open fun getAccessor(type: Class<*>, field: Field): Method {
        throw UnsupportedOperationException("Records are not supported on this JVM, this method should not be called")
    }

    /**
     * For variant 25 this is the Kotlin simple name; an anonymous subclass has none, and the !!
     * would then throw a NullPointerException.
     */
    final override fun toString(): String {
        return when (variant.toInt()) {
            25 -> this::class.simpleName!!
            else -> super.toString()
        }
    }

    open fun getCanonicalRecordConstructor(type: Class<*>): Constructor<*> {
        throw UnsupportedOperationException("Records are not supported on this JVM, this method should not be called")
    }

    /**
     * Subclasses return a new helper; the base gives no copy of its own.
     */
    abstract fun duplicate(): BenchmarkHelper

    companion object {
        @JvmField
        var surfaceTexture: SurfaceTexture? = null

        /**
         * Cached OEM id, starting at 1 and refreshed from the OemId file by getOemId; the value 1
         * is the one that lets the privacy dialog appear.
         */
        @JvmField
        var oemId: Int = 1

        /**
         * Overwritten by getApplicationId whenever the ApplicationId file can be read, so this
         * literal is used only until such a file exists.
         */
        @JvmField
        var applicationId: String = "com.obmedor.benchmark.full.lite"

        /**
         * Set to false when insertBenchData throws; nothing in this class sets it back to true.
         */
        @JvmField
        var providerAvailable: Boolean = true

        /**
         * Created on the first queueBenchData call and emptied by sendBenchmarkStatus after its
         * contents are copied into the broadcast.
         */
        @JvmField
        var pendingBenchData: ArrayList<ContentValues>? = null

        /**
         * Keeps the last privacy dialog shown, so other code can reach it after
         * showPrivacyPolicyDialog returns.
         */
        @JvmField
        var privacyDialog: AlertDialog? = null

        @JvmField
        var bottomSheetDialog: CustomBottomSheetDialog? = null

        @JvmField
        var enabled: Boolean = false

        @JvmStatic
        fun getDefaultPreferences(context: Context): SharedPreferences {
            // Uses the same packageName + "_preferences" name as Android's default preferences
            // file, opened through the application context so the caller's lifetime does not
            // matter.
            return context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun isChineseLocale(context: Context): Boolean {
            // Only the first configured locale counts; any failure reading it leaves locale null
            // and gives false.
            var locale: Locale? = null
            try {
                locale = context.resources.configuration.locales.get(0)
            } catch (e: Throwable) {
                // no locale available: treated as not Chinese
            }
            if (locale != null) {
                // Substring match on the locale string: "zh_CN" gives true, while "zh_TW" and
                // "en_US" give false.
                return locale.toString().contains("CN")
            }
            return false
        }

        @JvmStatic
        fun saveMainApplicationId(wrapper: ContextWrapper, id: String?) {
            // Null or empty ids are ignored, so a previously saved ApplicationIdMain file stays as
            // it was.
            if (id.isNullOrEmpty()) {
                return
            }
            writeFile(wrapper.filesDir.absolutePath + "/ApplicationIdMain", id)
        }

        @JvmStatic
        fun saveCoastlineFps(activity: Activity, fps: String) {
            // Stores both an encoded form and the raw fps text in two separate files.
            writeFile(activity.filesDir.absolutePath + "/coastline_fps_data", DebugFlags.encodeFps(fps))
            writeFile(activity.filesDir.absolutePath + "/coastline_fps", fps)
        }

        @JvmStatic
        fun saveMaroonedFps(activity: Activity, fps: String) {
            writeFile(activity.filesDir.absolutePath + "/marooned_fps_data", DebugFlags.encodeFps(fps))
            writeFile(activity.filesDir.absolutePath + "/marooned_fps", fps)
        }

        /**
         * Returns the whole file as text, or defaultValue if the file is missing or an Exception
         * occurs while reading.
         */
        @JvmStatic
        fun readFile(path: String, defaultValue: String): String {
            var input: FileInputStream? = null
            var output: ByteArrayOutputStream? = null
            try {
                if (!File(path).exists()) {
                    return defaultValue
                }
                input = FileInputStream(path)
                output = ByteArrayOutputStream()
                // Copies one byte per read call until the end-of-stream marker -1.
                while (true) {
                    val read = input.read()
                    if (read == -1) {
                        break
                    }
                    output.write(read)
                }
                // Decodes with the platform default charset, which is UTF-8 on Android, matching
                // the UTF-8 bytes written by writeFile.
                val content = output.toString()
                closeStreams(input, output)
                return content
            } catch (e: Exception) {
            } catch (e: Throwable) {
                closeStreams(input, output)
                throw e
            }
            // Reached only after a swallowed Exception, so the caller gets the default instead of
            // an error.
            closeStreams(input, output)
            return defaultValue
        }

        @JvmStatic
        fun isPreviewMode(activity: BaseActivity<*>): Boolean {
            // Reads a flag from the shared default preferences file; it is false when never set.
            return getDefaultPreferences(activity).getBoolean("sKeySelectPreviewMode", false)
        }

        @JvmStatic
        fun showPrivacyPolicyDialog(activity: TransferActivity, force: Boolean): Boolean {
            // The dialog shows only when the OEM id is 1, the StartPrivacyPolicyDialog flag has
            // not been set, and preview mode is off unless force is true; the return value tells
            // whether it was shown.
            if (getOemId(activity) == 1 && !getDefaultPreferences(activity).getBoolean("StartPrivacyPolicyDialog", false)
                && (!isPreviewMode(activity) || force)
            ) {
                val description = activity.getString(R.string.start_privacy_policy_desc)
                val userAgreement = activity.getString(R.string.user_agreement_with_book_title)
                val privacyPolicy = activity.getString(R.string.privacy_policy_with_book_title)
                // The subtitle is formatted from the three strings, and their positions are then
                // looked up by indexOf; each must appear verbatim, because an index of -1 would
                // make setSpan fail.
                val subtitle = activity.getString(R.string.start_privacy_policy_subtitle, description, userAgreement, privacyPolicy)
                val descriptionStart = subtitle.indexOf(description)
                val agreementStart = subtitle.indexOf(userAgreement)
                val policyStart = subtitle.indexOf(privacyPolicy)
                val builder = SpannableStringBuilder(subtitle)
                builder.setSpan(StyleSpan(Typeface.BOLD), descriptionStart, description.length + descriptionStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                val value = TypedValue()
                // Resolves the theme's primary text colour with references followed; if the
                // attribute is missing, 0 (fully transparent) is used.
                val textColor = if (activity.theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)) value.data else 0
                builder.setSpan(ForegroundColorSpan(textColor), descriptionStart, description.length + descriptionStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                val agreementColor = activity.resources.getColor(R.color.colorPrimaryLight, activity.theme)
                builder.setSpan(ForegroundColorSpan(agreementColor), agreementStart, userAgreement.length + agreementStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                val policyColor = activity.resources.getColor(R.color.colorPrimaryLight, activity.theme)
                builder.setSpan(ForegroundColorSpan(policyColor), policyStart, privacyPolicy.length + policyStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                // The two spans differ only by the byte passed, 1 over the agreement text and 0
                // over the policy text.
                builder.setSpan(PolicyLinkSpan(activity, 1.toByte()), agreementStart, userAgreement.length + agreementStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                builder.setSpan(PolicyLinkSpan(activity, 0.toByte()), policyStart, privacyPolicy.length + policyStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                val dialogBuilder = DialogBuilder(activity, 1.toByte())
                val view = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_policy, null)
                dialogBuilder.contentView = view
                if (view != null) {
                    val subtitleView = view.findViewById<View>(R.id.start_privacy_policy_subtitle)
                    if (subtitleView != null) {
                        // Button extends TextView, so a Button also goes through the next branch,
                        // which adds the movement method that clickable spans need to receive
                        // taps.
                        if (subtitleView is Button) {
                            subtitleView.text = builder
                        }
                        if (subtitleView is TextView) {
                            subtitleView.text = builder
                            subtitleView.movementMethod = LinkMovementMethod.getInstance()
                        }
                    }
                }
                // The OK and quit buttons share one listener type, told apart by byte 0 and byte
                // 1.
                val okListener = PrivacyDialogClickListener(activity, 0.toByte())
                val okRoot = dialogBuilder.contentView
                if (okRoot != null) {
                    val okView = okRoot.findViewById<View>(R.id.start_privacy_policy_ok)
                    okView?.setOnClickListener(okListener)
                }
                val quitListener = PrivacyDialogClickListener(activity, 1.toByte())
                val quitRoot = dialogBuilder.contentView
                if (quitRoot != null) {
                    val quitView = quitRoot.findViewById<View>(R.id.start_privacy_policy_quit)
                    quitView?.setOnClickListener(quitListener)
                }
                // The dialog wraps the builder holding the inflated layout, and its custom view is
                // set before showing.
                val dialog = CustomMaterialAlertDialog(dialogBuilder, 0)
                val customView = dialog.customView
                dialog.setView(customView)
                val shownDialog = dialog.show()
                // Touching outside and, through setCancelable(false), the back key cannot close
                // the dialog, so only the two buttons dismiss it.
                shownDialog.setCanceledOnTouchOutside(false)
                privacyDialog = shownDialog
                shownDialog.show()
                val current: Dialog? = privacyDialog
                current?.setCancelable(false)
                return true
            }
            return false
        }

        @JvmStatic
        fun launchBenchmark(activity: Activity) {
            // Builds an explicit intent to UnityPlayerActivity in the package named by
            // getApplicationId, which rereads the ApplicationId file on each call.
            val intent = Intent("com.android.module.graphics.3D_RUN")
            intent.setPackage(getApplicationId(activity))
            var packageContext: Context?
            try {
                // A package context exists only if that package is installed; otherwise the
                // component name is set directly.
                packageContext = activity.createPackageContext(getApplicationId(activity), Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)
            } catch (e: PackageManager.NameNotFoundException) {
                intent.setComponent(ComponentName(getApplicationId(activity),
                    "com.android.module.graphics.marooned.UnityPlayerActivity"))
                packageContext = null
            }
            if (packageContext != null) {
                intent.setClassName(packageContext, "com.android.module.graphics.marooned.UnityPlayerActivity")
            } else {
                intent.setComponent(ComponentName(getApplicationId(activity),
                    "com.android.module.graphics.marooned.UnityPlayerActivity"))
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("com.android.module.app.3d.what", 0)
            // Starts the activity only if something resolves the intent, but the test_result_show
            // preference is reset to "" either way.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
            getDefaultPreferences(activity).edit().putString("test_result_show", "").apply()
        }

        @JvmStatic
        fun clearPlayerPrefs(context: Context, clearData: Boolean) {
            try {
                // Clears the player-prefs files; any exception is ignored, so a failure here never
                // stops the clearData step.
                context.getSharedPreferences(getApplicationId(context) + ".v2.playerprefs", Context.MODE_PRIVATE).edit().clear().apply()
                context.getSharedPreferences("UnityPlayerActivity", Context.MODE_PRIVATE).edit().clear().apply()
            } catch (e: Exception) {
            }
            if (clearData) {
                // Further clearing runs on a new background thread instead of the caller's thread.
                Thread(DeferredTaskRunnable(4.toByte(), context)).start()
            }
        }

        /**
         * Replaces the whole file, because FileOutputStream without append truncates, and writes
         * UTF-8 bytes; an IOException is swallowed, so the caller gets no sign of failure.
         */
        @JvmStatic
        fun writeFile(path: String, content: String) {
            var output: FileOutputStream? = null
            try {
                output = FileOutputStream(path)
                output.write(content.toByteArray())
            } catch (e: IOException) {
            } finally {
                closeStreams(null, output)
            }
        }

        /**
         * Either stream may be null; output is flushed and closed before input, and any exception
         * is ignored.
         */
        @JvmStatic
        fun closeStreams(input: FileInputStream?, output: OutputStream?) {
            try {
                if (output != null) {
                    output.flush()
                    output.close()
                }
                if (input != null) {
                    input.close()
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Deletes a directory tree depth-first and stops at the first failing child; it returns
         * false for a missing path or a non-directory.
         */
        @JvmStatic
        fun deleteDirectory(path: String): Boolean {
            val separator = File.separator
            // Adds a trailing separator, so "/a/b" becomes "/a/b/"; "/a/b/" stays as it is.
            val dirPath = if (!path.endsWith(separator)) path + separator else path
            val directory = File(dirPath)
            if (directory.exists() && directory.isDirectory) {
                val files = directory.listFiles()
                var success = true
                for (child in files) {
                    if (child.isFile) {
                        val absolutePath = child.absolutePath
                        success = try {
                            val file = File(absolutePath)
                            if (file.isFile && file.exists()) {
                                // a file that cannot be deleted is renamed out of the way
                                if (!file.delete()) {
                                    file.renameTo(File(absolutePath + "1"))
                                }
                                // A file that was renamed instead of deleted still counts as
                                // success here.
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
                return directory.delete()
            }
            return false
        }

        @JvmStatic
        fun getApplicationId(context: Context): String {
            try {
                // The current cached value is the fallback, so a missing or unreadable file keeps
                // the last known id.
                applicationId = readFile(getFilesPath(context) + "/ApplicationId", applicationId)
            } catch (e: Exception) {
            }
            return applicationId
        }

        @JvmStatic
        fun getMainApplicationId(context: Context): String {
            return try {
                // Reads the id saved by saveMainApplicationId, falling back to the built-in
                // default.
                readFile(getFilesPath(context) + "/ApplicationIdMain", "com.example.mainapp")
            } catch (e: Exception) {
                "com.example.mainapp"
            }
        }

        @JvmStatic
        fun getFilesPath(context: Context): String {
            return context.filesDir.absolutePath
        }

        @JvmStatic
        fun getOemId(activity: BaseActivity<*>): Int {
            try {
                // If the file text does not parse, the NumberFormatException is swallowed and the
                // previous cache stays: "2" gives 2, while "abc" leaves it at 1.
                oemId = Integer.parseInt(readFile(activity.filesDir.absolutePath + "/OemId", oemId.toString()))
            } catch (e: Exception) {
            }
            return oemId
        }

        @JvmStatic
        fun getRayTracingTemperature(context: Context): Int {
            return try {
                // The battery reading is taken on every call, even when the file exists, because
                // the fallback argument is evaluated first; unparsable text gives 0.
                Integer.parseInt(readFile(context.filesDir.absolutePath + "/ray_tracing_temperature",
                    getBatteryTemperature(context).toString()))
            } catch (e: Exception) {
                0
            }
        }

        @JvmStatic
        fun getSeasonsTemperature(context: Context): Int {
            return try {
                // Works like getRayTracingTemperature but with its own file.
                Integer.parseInt(readFile(context.filesDir.absolutePath + "/seasons_temperature",
                    getBatteryTemperature(context).toString()))
            } catch (e: Exception) {
                0
            }
        }

        @JvmStatic
        fun insertBenchData(context: Context, id: Int, data: ByteArray) {
            try {
                val values = ContentValues()
                values.put("uid", id)
                values.put("data", data)
                if (id == 1) {
                    values.put("temp", getSeasonsTemperature(context))
                }
                if (id == 7) {
                    values.put("temp", getRayTracingTemperature(context))
                }
                context.contentResolver
                    .insert(Uri.parse("content://" + getMainApplicationId(context) + ".DataContentProvider/data"), values)
                isMainAppRunning(context)
            } catch (e: Exception) {
                // Any exception, including a missing provider, is swallowed and recorded only by
                // clearing providerAvailable.
                providerAvailable = false
            }
        }

        /**
         * Builds the same row as insertBenchData but holds it in memory until the next
         * sendBenchmarkStatus.
         */
        @JvmStatic
        fun queueBenchData(activity: UnityPlayerActivity, id: Int, data: ByteArray) {
            if (pendingBenchData == null) {
                pendingBenchData = ArrayList()
            }
            val values = ContentValues()
            values.put("uid", id)
            values.put("data", data)
            if (id == 1) {
                values.put("temp", getSeasonsTemperature(activity))
            }
            if (id == 7) {
                values.put("temp", getRayTracingTemperature(activity))
            }
            pendingBenchData!!.add(values)
        }

        @JvmStatic
        fun sendBenchmarkStatus(context: Context, status: Int) {
            try {
                val intent = Intent()
                intent.setPackage(getMainApplicationId(context))
                var packageContext: Context?
                try {
                    // As with the activity intents, the class name comes from the package context
                    // when the main app is installed, and from an explicit ComponentName
                    // otherwise.
                    packageContext = context.createPackageContext(getMainApplicationId(context), Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)
                } catch (e: PackageManager.NameNotFoundException) {
                    packageContext = null
                }
                if (packageContext != null) {
                    intent.setClassName(packageContext, "com.android.module.app.receiver.BenchmarkReceiver")
                } else {
                    intent.setComponent(ComponentName(getMainApplicationId(context), "com.android.module.app.receiver.BenchmarkReceiver"))
                }
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                intent.putExtra("status", status)
                val pending = pendingBenchData
                if (pending != null && !pending.isEmpty()) {
                    // The queue is copied into a new list before it is cleared, so the extra keeps
                    // its entries.
                    intent.putParcelableArrayListExtra("bench_data", ArrayList(pendingBenchData!!))
                    pendingBenchData!!.clear()
                }
                // The action is the main app id plus ".unity3d", set after the component, and the
                // whole broadcast is skipped silently on any exception.
                intent.setAction(getMainApplicationId(context) + ".unity3d")
                context.sendBroadcast(intent)
                System.gc()
            } catch (e: Exception) {
            }
        }

        @JvmStatic
        fun getBatteryTemperature(context: Context): Int {
            val filter = IntentFilter("android.intent.action.BATTERY_CHANGED")
            // A null receiver returns the last sticky BATTERY_CHANGED intent without registering
            // anything; from API 33 the export flag is passed.
            val intent: Intent? = if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(null, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(null, filter)
            }
            if (intent == null) {
                return 0
            }
            // The value is in tenths of a degree Celsius, so 312 means 31.2 °C; it is 0 when there
            // is no sticky intent or no extra.
            return intent.getIntExtra("temperature", 0)
        }

        @JvmStatic
        fun returnResults(activity: UnityPlayerActivity, coastline: String?, marooned: String?, info: String?) {
            // Starts TransferActivity in the target package with the result strings, using the
            // same package-context fallback as launchBenchmark.
            val intent = Intent("com.android.module.graphics.AllowRun3D")
            intent.setPackage(getApplicationId(activity))
            var packageContext: Context? = null
            try {
                packageContext = activity.createPackageContext(getApplicationId(activity), Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)
            } catch (e: PackageManager.NameNotFoundException) {
                // falls back to an explicit component below
            }
            if (packageContext != null) {
                intent.setClassName(packageContext, "com.android.module.graphics.app.TransferActivity")
            } else {
                intent.setComponent(ComponentName(getApplicationId(activity), "com.android.module.graphics.app.TransferActivity"))
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("Extra_Coastline", coastline)
            intent.putExtra("Extra_Marooned", marooned)
            intent.putExtra("Extra_Terracotta", marooned)
            intent.putExtra("Extra_Info", info)
            intent.putExtra("Extra_update", true)
            // Nothing is started when no activity resolves the intent.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
        }

        @JvmStatic
        fun isMainAppRunning(context: Context): Boolean {
            var running = false
            try {
                val iterator = (context.getSystemService("context") as ActivityManager)
                    .runningAppProcesses.iterator()
                // Walks the running processes and returns true at the first name containing the
                // main app id; running out of processes or any exception gives false.
                do {
                    if (!iterator.hasNext()) {
                        return running
                    }
                } while (!iterator.next().processName.contains(getMainApplicationId(context)))
                running = true
                return running
            } catch (e: Exception) {
                return running
            }
        }

        @JvmStatic
        fun getAvailableMemory(activity: UnityPlayerActivity): Long {
            // Returns the available system memory in bytes from MemoryInfo, or 0 if no
            // ActivityManager is returned.
            val activityManager = activity.getSystemService("activity") as ActivityManager?
            if (activityManager != null) {
                val info = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(info)
                return info.availMem
            }
            return 0L
        }
    }
}
