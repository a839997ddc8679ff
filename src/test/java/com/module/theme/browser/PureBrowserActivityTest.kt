/*
 * Robolectric tests that drive PureBrowserActivity through its WebView shadow. Each test builds
 * the activity from an intent carrying url, title and titleEmpty extras. It then acts on the
 * WebView's chrome client, the JavaScript object registered as "comments", the back dispatcher or
 * a configuration change, and checks what the activity did in response. Bridge methods are reached
 * by reflection, because the test holds the registered object only as Any.
 */
package com.module.theme.browser

import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.webkit.JsResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PureBrowserActivityTest {

    private fun open(): PureBrowserActivity = controller().get()

    /**
     * setup() runs create, start and resume, so the page load has already been issued by the time
     * the activity is returned.
     */
    private fun controller() = Robolectric.buildActivity(
        PureBrowserActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PureBrowserActivity::class.java)
            .putExtra("url", "https://www.vendor.example/terms/en.html")
            .putExtra("title", "Terms")
            .putExtra("titleEmpty", false)
    ).setup()

    /**
     * Picks the first public method whose name and argument count both match; with two overloads
     * of the same arity, whichever the JVM lists first is invoked.
     */
    private fun call(target: Any, method: String, vararg args: Any?): Any? =
        target.javaClass.methods.first { it.name == method && it.parameterCount == args.size }.invoke(target, *args)

    @Test
    fun loadsTheUrlUnderItsTitleAndFollowsProgress() {
        val activity = open()
        val web = shadowOf(activity.binding.pureBrowser)
        assertEquals("https://www.vendor.example/terms/en.html", web.lastLoadedUrl)
        assertEquals("Terms", activity.supportActionBar!!.title)

        val progress = activity.binding.pureBrowserProgress
        // Below 100 the progress bar is shown and carries the value; reaching 100 hides it.
        web.webChromeClient.onProgressChanged(activity.binding.pureBrowser, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(40, progress.progress)
        web.webChromeClient.onProgressChanged(activity.binding.pureBrowser, 100)
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun pageBridgeOpensOutsideAnswersThemeAndAlertsAsToast() {
        val activity = open()
        val web = shadowOf(activity.binding.pureBrowser)
        val comments = web.getJavascriptInterface("comments")

        call(comments, "openInBrowser", "https://help.example/")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://help.example/", intent.dataString)

        // The page gets the theme as a number: 1 under the default day qualifiers, 2 once "+night"
        // is added to the runtime qualifiers.
        assertEquals(1, call(comments, "themeModeCallNative"))
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(2, call(comments, "themeModeCallNative"))

        // The empty lambda means the confirm or cancel outcome of the alert is simply dropped.
        val alert = JsResult {}
        // onJsAlert reports the alert as handled and posts the message as a toast, which appears
        // only after the main looper runs.
        assertTrue(web.webChromeClient.onJsAlert(activity.binding.pureBrowser, "", "saved", alert))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backWalksThePageHistoryThenLeavesAndNightModeIsToldToThePage() {
        val controller = controller()
        val activity = controller.get()
        val web = shadowOf(activity.binding.pureBrowser)
        // With history, a back press goes back one page and the activity stays; without history,
        // the next press finishes it.
        web.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)

        web.setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)

        // the screen stays through a night-mode switch and tells the page
        val night = Configuration(activity.resources.configuration)
        night.uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
        // The same controller and instance survive the uiMode change, so the activity handles it
        // in place. Each switch loads a javascript: URL carrying the same 1 or 2 codes that
        // themeModeCallNative returns.
        controller.configurationChange(night)
        assertTrue(controller.get() === activity)
        assertEquals("javascript:themeModeCallJs(2)", web.lastLoadedUrl)
        night.uiMode = Configuration.UI_MODE_NIGHT_NO or Configuration.UI_MODE_TYPE_NORMAL
        controller.configurationChange(night)
        assertEquals("javascript:themeModeCallJs(1)", web.lastLoadedUrl)
    }
}
