package app.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.android.module.graphics.video.model.VideoTestResult
import com.obmedor.benchmark.full.lite.R

/**
 * The GL probe's readings, the debug switch, the stored-result encoding and small helpers the
 * screens share.
 */
object DebugFlags {
    @JvmField var gpuRenderer: String = ""
    @JvmField var gpuVendor: String = ""
    @JvmField var gpuVersion: String = ""
    @JvmField var glExtensions: String = ""
    /** OpenGL ES version as (major << 16) | minor; 0 until the probe has run. */
    @JvmField var glEsVersion: Int = 0

    /** Extra logging; off in builds. */
    @JvmField var debugMode: Boolean = false

    /** Path of the file that holds the value stored under [name]. */
    @JvmStatic
    fun keyFor(context: Context, name: String): String = context.filesDir.absolutePath + "/" + name

    /** How a result is kept in its *_data file. */
    @JvmStatic
    fun encodeFps(fps: String): String = Base64.encodeToString(fps.toByteArray(), Base64.NO_WRAP)

    /** The result that [encodeFps] stored, or "" when the file held none. */
    @JvmStatic
    fun normalizeFpsData(data: String): String = try {
        String(Base64.decode(data.trim(), Base64.NO_WRAP)).trim()
    } catch (_: IllegalArgumentException) {
        ""
    }

    @JvmStatic
    fun openInBrowser(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            Toast.makeText(context, url, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Whether this device may take the heavier scenes when the main app's provider does not say:
     * the GL probe found OpenGL ES 3.0 or later.
     */
    @JvmStatic
    fun isTrusted(context: Context): Boolean =
        (BenchmarkHelper.readFile(keyFor(context, "GlEs_Version"), "0").trim().toIntOrNull() ?: 0) >= 0x30000

    /** Starts [intent]; false when no activity takes it. */
    @JvmStatic
    fun launchActivity(context: Context, intent: Intent): Boolean = try {
        context.startActivity(intent)
        true
    } catch (_: ActivityNotFoundException) {
        false
    }

    @JvmStatic
    fun getAccentColor(context: Context): Int = ContextCompat.getColor(context, R.color.colorPrimaryLight)

    /** Logs what a decode stage that checked its frames has hashed. */
    @JvmStatic
    fun onTestFinished(context: Context, result: VideoTestResult, lastRun: Boolean) {
        if (debugMode) Log.d(context.packageName, "frames ${result.frameTotal}, hashed ${result.testDctFrameHash.size}/${result.renderDctFrameHash.size}, last run $lastRun")
    }
}
