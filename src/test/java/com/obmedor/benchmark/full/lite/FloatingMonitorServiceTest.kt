/*
 * Robolectric tests for the floating monitor overlay that the page controls through the
 * "AndroidDevice" bridge. The bridge only records a request to start or stop
 * FloatingMonitorService; runStartedService then takes the recorded start intent and creates the
 * service by hand. The overlay is read back as the single TextView attached to the window manager.
 * Overlay permission is set through ShadowSettings before each start attempt.
 */
package com.obmedor.benchmark.full.lite

import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatingMonitorServiceTest {

    /**
     * A field initializer, so every test method gets its own freshly set-up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = RuntimeEnvironment.getApplication()

    private fun call(method: String, vararg args: Any?): Any? {
        val bridge = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("AndroidDevice")
        return bridge.javaClass.methods.first { it.name == method && it.parameterCount == args.size }.invoke(bridge, *args)
    }

    /** Plays the system's part: runs the service the app asked to start. */
    private fun runStartedService(): ServiceController<FloatingMonitorService> {
        val intent = shadowOf(app).nextStartedService
        assertEquals(FloatingMonitorService::class.java.name, intent.component!!.className)
        // create followed by startCommand with flags 0 and startId 1 stands in for the system
        // delivering the intent.
        return Robolectric.buildService(FloatingMonitorService::class.java, intent).create().startCommand(0, 1)
    }

    private fun overlayText(): String? {
        val wm = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // singleOrNull yields null when no TextView is attached, which is how the tests see the
        // overlay removed; two attached TextViews would also read as null.
        return Shadow.extract<ShadowWindowManagerImpl>(wm).views.filterIsInstance<TextView>().singleOrNull()?.text?.toString()
    }

    @Test
    fun overlayNeedsPermissionThenShowsLiveReadingsAndToggles() {
        ShadowSettings.setCanDrawOverlays(false)
        // Without permission, startOverlay returns false and opens the overlay permission screen
        // instead of requesting the service.
        assertEquals(false, call("startOverlay"))
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)

        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(true, call("startOverlay"))
        val service = runStartedService()
        assertEquals(true, call("isOverlayRunning"))
        val text = overlayText()!!
        assertTrue(text, text.contains("CPU") && text.contains("GPU") && text.contains("电池"))

        // toggleOverlay returns the state it switches to, so false here goes with a recorded stop
        // request. The service is then destroyed by hand to play the system's part.
        assertEquals(false, call("toggleOverlay"))
        assertEquals(FloatingMonitorService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertEquals(false, call("isOverlayRunning"))
        assertEquals(null, overlayText())

        assertEquals(true, call("toggleOverlay"))
        runStartedService()
        assertEquals(true, call("isOverlayRunning"))
    }

    @Test
    fun configIsStoredAppliedAtOnceAndMalformedJsonIgnored() {
        ShadowSettings.setCanDrawOverlays(true)
        call("startOverlay")
        runStartedService()
        assertTrue(overlayText()!!.contains("GPU"))

        // Hiding GPU and battery leaves CPU as the first word of the text; idling 100 ms is enough
        // to see the change, well short of the 2000 ms refresh.
        call("updateOverlayConfigJson", """{"showGpu":false,"showBattery":false,"refreshMs":2000}""")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("CPU", overlayText()!!.substringBefore(' '))
        assertFalse(overlayText()!!.contains("GPU"))

        // Malformed JSON is dropped, so the stored config keeps the last valid values, including
        // showCpu, which neither update touched and which still reads true.
        call("updateOverlayConfigJson", "{bad json")
        val config = JSONObject(call("getOverlayConfigJson") as String)
        assertEquals(true, config.getBoolean("showCpu"))
        assertEquals(false, config.getBoolean("showGpu"))
        assertEquals(false, config.getBoolean("showBattery"))
        assertEquals(2000, config.getInt("refreshMs"))
    }
}
