/*
 * Runs one activity under Robolectric and prints a text outline of what it shows. start() reports
 * a Wi-Fi internet connection and, when asked, registers the DataContentProvider. It then builds
 * an intent from system properties, brings the activity up and idles the main looper. Finally it
 * walks the window's view tree with printView, then prints any showing dialog, the latest toast
 * and the intents the activity started.
 */
package start

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import app.core.BenchmarkHelper
import mainapp.DataContentProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The app's start on this machine (see start.sh): Robolectric hosts the activity named by
 * -Dstart.activity with the action and extras of -Dstart.action / -Dstart.extras ("key=value" lines;
 * whole numbers and true/false are passed as Int and Boolean), runs its main looper for
 * -Dstart.ms milliseconds, and prints what its screen shows. -Dstart.provider=true registers the
 * stand-in of the main benchmark app's DataContentProvider (stubs/mainapp) first.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        // Gives the active network the internet and Wi-Fi flags so code that checks
        // ConnectivityManager sees a connection; this must happen before the activity is built.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)

        if (System.getProperty("start.provider") == "true") {
            // The authority is the main app id plus ".DataContentProvider", registered before the
            // activity starts so its calls to that authority resolve.
            Robolectric.buildContentProvider(DataContentProvider::class.java)
                .create(BenchmarkHelper.getMainApplicationId(app) + ".DataContentProvider")
        }
        // A missing or blank property falls back to the default activity class.
        val name = System.getProperty("start.activity").orEmpty().ifBlank { "com.obmedor.benchmark.full.lite.MainActivity" }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        val intent = Intent(app, cls)
        System.getProperty("start.action").orEmpty().ifBlank { null }?.let { intent.action = it }
        // Only lines containing '=' are used; key and value split at the first '=', so a value may
        // itself contain '='.
        System.getProperty("start.extras").orEmpty().lines().filter { '=' in it }.forEach { line ->
            val key = line.substringBefore('=')
            val value = line.substringAfter('=')
            when {
                // "level=12" puts Int 12 and "hd=true" puts Boolean true, while "n=1234567890"
                // stays a String because ten digits exceed the pattern, so toInt cannot overflow.
                value.matches(Regex("-?\\d{1,9}")) -> intent.putExtra(key, value.toInt())
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        val controller = Robolectric.buildActivity(cls, intent).setup()
        // Without start.ms this idles 1500 ms; a non-numeric value throws NumberFormatException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((System.getProperty("start.ms") ?: "1500").toLong()))
        val activity = controller.get()

        println("== ${cls.simpleName}${if (activity.isFinishing) " (finishing)" else ""}")
        printView(activity.window.decorView, "")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("-- dialog")
            printView(it.window!!.decorView, "")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("-- toast: $it") }
        // Each nextStartedActivity call removes one intent and returns null when none remain,
        // which ends the sequence.
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("-- started: $it") }
    }

    private fun printView(view: View, indent: String) {
        // A hidden WebView is still reported with its last loaded URL before the visibility check
        // returns.
        if (view is WebView && !view.isShown) println("${indent}WebView (hidden) ${shadowOf(view).lastLoadedUrl ?: ""}")
        if (!view.isShown) return
        // Ids 0 and NO_ID give no suffix, and so does an id whose resource entry name cannot be
        // looked up.
        val id = if (view.id != View.NO_ID && view.id != 0) try {
            "#" + view.resources.getResourceEntryName(view.id)
        } catch (_: Exception) {
            ""
        } else ""
        // Null means the view prints nothing (blank TextViews, other views without an id), and its
        // children then stay at the same indent.
        val line = when (view) {
            is WebView -> "WebView$id ${shadowOf(view).lastLoadedUrl ?: ""}"
            is TextView -> if (view.text.isNullOrBlank()) null else "${view.javaClass.simpleName}$id \"${view.text}\""
            else -> if (id.isNotEmpty()) "${view.javaClass.simpleName}$id" else null
        }
        val next = if (line != null) {
            println(indent + line)
            "$indent  "
        } else indent
        // A WebView's own children are never walked.
        if (view is ViewGroup && view !is WebView) {
            for (i in 0 until view.childCount) printView(view.getChildAt(i), next)
        }
    }
}
