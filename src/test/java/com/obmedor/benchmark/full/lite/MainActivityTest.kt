/*
 * Robolectric tests for MainActivity, the WebView host of the benchmark pages. goOnline runs
 * before each test, so launches take the online path unless a test calls goOffline first. Tests
 * play the WebView's part by calling its client, chrome client or download listener through the
 * shadow, or they call the "AndroidDevice" and "AndroidExport" interfaces by reflection. They then
 * check overlays, loaded URLs, started intents, dialogs, toasts and content-resolver writes.
 * Device facts are compared against DeviceHardwareReader.read rather than fixed strings, so the
 * tests follow whatever device profile Robolectric uses.
 */
package com.obmedor.benchmark.full.lite

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * idleFor moves the main looper's clock forward and runs every task due within that span,
     * which is how timeouts and posted UI updates get to run.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun MainActivity.web(): WebView = findViewById(R.id.webView)
    private fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    private fun MainActivity.shown(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE

    private fun bridge(activity: MainActivity, name: String = "AndroidDevice"): Any =
        shadowOf(activity.web()).getJavascriptInterface(name)

    private fun call(target: Any, method: String, vararg args: Any?): Any? =
        target.javaClass.methods.first { it.name == method && it.parameterCount == args.size }.invoke(target, *args)

    /**
     * A GET request flagged as main frame, so the client treats it as the page itself rather than
     * a subresource.
     */
    private fun mainFrameRequest(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Before
    fun goOnline() {
        // Gives the active network internet capability over Wi-Fi, so launch sees a connection.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun goOffline() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A default network marked inactive is what the offline test launches with.
        shadowOf(cm).setDefaultNetworkActive(false)
    }

    @Test
    fun startShowsDeviceLineLoadsPageWithDeviceFactsAndHidesSplashOnCommit() {
        val activity = launch()
        val info = DeviceHardwareReader.read(activity)
        // The splash subtitle joins the combined device name and core count with " · ".
        assertEquals("${info.combinedName} · ${info.cores} 核", activity.text(R.id.splashSub))
        assertTrue(activity.shown(R.id.loadingOverlay))

        // The start URL carries the device facts as query parameters.
        val url = Uri.parse(shadowOf(activity.web()).lastLoadedUrl)
        assertEquals("www.benchlab.example", url.host)
        assertEquals("1", url.getQueryParameter("app"))
        assertEquals("1", url.getQueryParameter("app_ver_code"))
        assertEquals("1.0", url.getQueryParameter("app_ver_name"))
        assertEquals(info.combinedName, url.getQueryParameter("app_device"))
        assertEquals(info.model, url.getQueryParameter("app_model"))
        assertEquals(info.cores.toString(), url.getQueryParameter("app_cores"))
        // ifEmpty { null } because an empty soc is expected to be absent, and getQueryParameter
        // returns null for a missing key.
        assertEquals(info.soc.ifEmpty { null }, url.getQueryParameter("app_soc"))

        // The loading overlay is swapped for the WebView only after the commit callback's update
        // runs, hence the idle.
        shadowOf(activity.web()).webViewClient.onPageCommitVisible(activity.web(), url.toString())
        idle()
        assertFalse(activity.shown(R.id.loadingOverlay))
        assertTrue(activity.shown(R.id.webView))
    }

    @Test
    fun loadFailuresShowTheirOwnErrorAndRetryReloadsTheLastUrl() {
        val activity = launch()
        val client = shadowOf(activity.web()).webViewClient

        // The page never commits in this test, so advancing 16.5 s lets the activity's load
        // timeout fire and show the timeout error.
        idle(16_500)
        assertTrue(activity.shown(R.id.errorOverlay))
        assertEquals("连接超时", activity.text(R.id.errorTitle))
        assertEquals("ERR_CONNECTION_TIMED_OUT", activity.text(R.id.errorCodeChip))

        val detailUrl = "https://www.benchlab.example/bm/detail.php?id=7"
        // A later error replaces the one shown; the chip takes the description without its "net::"
        // prefix.
        client.onReceivedError(activity.web(), mainFrameRequest(detailUrl), object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription(): CharSequence = "net::ERR_NAME_NOT_RESOLVED"
        })
        assertEquals("网络连接错误", activity.text(R.id.errorTitle))
        assertEquals("ERR_NAME_NOT_RESOLVED", activity.text(R.id.errorCodeChip))

        // An HTTP error on the main frame shows the server error, with "HTTP " plus the status as
        // the chip.
        client.onReceivedHttpError(
            activity.web(), mainFrameRequest(detailUrl),
            WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null)
        )
        assertEquals("服务器响应异常", activity.text(R.id.errorTitle))
        assertEquals("HTTP 503", activity.text(R.id.errorCodeChip))

        // Retry hides the overlay and reloads the URL of the last failed request, not the start
        // URL.
        activity.findViewById<View>(R.id.retryBtn).performClick()
        assertFalse(activity.shown(R.id.errorOverlay))
        assertEquals(detailUrl, shadowOf(activity.web()).lastLoadedUrl)

        activity.findViewById<View>(R.id.networkSettingsBtn).performClick()
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun offlineStartShowsOfflineErrorAndNetworkBackReloadsByItself() {
        goOffline()
        val activity = launch()
        // Launching offline shows the offline error at once, without waiting for the load timeout.
        assertTrue(activity.shown(R.id.errorOverlay))
        assertEquals("OFFLINE", activity.text(R.id.errorCodeChip))
        assertEquals("● 当前无网络连接", activity.text(R.id.errorStatusBadge))

        val cm = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setDefaultNetworkActive(true)
        // Delivers onAvailable to every registered callback, as the system would when a network
        // comes up; the activity then starts loading again.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        idle()
        assertFalse(activity.shown(R.id.errorOverlay))
        assertTrue(activity.shown(R.id.loadingOverlay))
    }

    @Test
    fun aGoneRendererGetsANewWebViewAndARecreatedScreenReloadsAfterAServerError() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val dead = activity.web()
        // The activity destroys the dead WebView, puts a new one under the same id, reloads the
        // same URL and registers the bridge on it again.
        shadowOf(dead).webViewClient.onRenderProcessGone(dead, null)
        val fresh = activity.web()
        assertTrue(fresh !== dead && shadowOf(dead).wasDestroyCalled())
        assertEquals(shadowOf(dead).lastLoadedUrl, shadowOf(fresh).lastLoadedUrl)
        assertNotNull(bridge(activity))

        val detailUrl = "https://www.benchlab.example/bm/detail.php?id=7"
        shadowOf(fresh).webViewClient.onReceivedHttpError(
            fresh, mainFrameRequest(detailUrl), WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null)
        )
        // The recreated instance reloads the URL that failed, with the error cleared and the
        // loading overlay showing.
        val again = controller.recreate().get()
        assertEquals(detailUrl, shadowOf(again.web()).lastLoadedUrl)
        assertFalse(again.shown(R.id.errorOverlay))
        assertTrue(again.shown(R.id.loadingOverlay))
    }

    @Test
    fun benchmarkPagesStayInTheWebViewOthersOpenOutside() {
        val activity = launch()
        val client = shadowOf(activity.web()).webViewClient
        // false keeps the benchmark page in the WebView; true for another host means the URL went
        // to an outside VIEW intent instead.
        assertFalse(client.shouldOverrideUrlLoading(activity.web(), mainFrameRequest("https://benchlab.example/bm/rank.php")))
        assertTrue(client.shouldOverrideUrlLoading(activity.web(), mainFrameRequest("https://other.example/news")))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://other.example/news", intent.dataString)
    }

    @Test
    fun pageAlertConfirmAndPromptShowDialogsAndReturnTheAnswer() {
        val activity = launch()
        val chrome = shadowOf(activity.web()).webChromeClient
        val answers = ArrayList<String>()

        val confirm = JsResult {}
        chrome.onJsConfirm(activity.web(), "", "删除?", confirm)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        // The negative button resolves the confirm as cancelled.
        assertTrue(shadowOf(confirm).wasCancelled())

        // The callback runs when the result is resolved; accepting the prompt without edits yields
        // the default text as stringResult.
        val prompt = JsPromptResult { answers.add((it as JsPromptResult).stringResult ?: "") }
        chrome.onJsPrompt(activity.web(), "", "名字", "默认", prompt)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()

        val alert = JsResult { answers.add(if (it.result) "ok" else "cancel") }
        chrome.onJsAlert(activity.web(), "", "完成", alert)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Only the prompt and the alert append answers, in that order; the confirm was checked
        // through its cancelled flag.
        assertEquals(listOf("默认", "ok"), answers)
    }

    @Test
    fun fullscreenVideoAndBackKey() {
        val activity = launch()
        val shadowWeb = shadowOf(activity.web())
        val video = View(activity)
        var hidden = false
        shadowWeb.webChromeClient.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        assertTrue(activity.shown(R.id.fullscreenContainer))

        // The first back press leaves fullscreen and calls the view's hide callback.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(hidden)
        assertFalse(activity.shown(R.id.fullscreenContainer))

        // a modal of the page is open: back only closes it
        activity.onBackPressedDispatcher.onBackPressed()
        // Back now asks the page through evaluateJavascript whether its update modal is open; the
        // answer comes back JSON-quoted, and "closed" means the page consumed the press, so
        // history is not touched.
        assertTrue(shadowWeb.lastEvaluatedJavascript.contains("appUpdateModal"))
        shadowWeb.lastEvaluatedJavascriptCallback.onReceiveValue("\"closed\"")
        assertEquals(0, shadowWeb.goBackInvocations)

        // With "none" from the page and history present, back goes one page back.
        shadowWeb.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowWeb.lastEvaluatedJavascriptCallback.onReceiveValue("\"none\"")
        assertEquals(1, shadowWeb.goBackInvocations)

        // With no history, a first back press leaves the activity open and a second one finishes
        // it.
        shadowWeb.setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowWeb.lastEvaluatedJavascriptCallback.onReceiveValue("\"none\"")
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowWeb.lastEvaluatedJavascriptCallback.onReceiveValue("\"none\"")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun downloadsGoToDownloadManagerAndExportWritesUnderBenchLab() {
        val activity = launch()
        // The download listener hands the file to DownloadManager as a single request.
        shadowOf(activity.web()).downloadListener.onDownloadStart(
            "https://www.benchlab.example/files/report.pdf", "UA", "attachment; filename=report.pdf", "application/pdf", 10
        )
        val dm = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(1, dm.requestCount)

        val resolver = shadowOf(activity.contentResolver)
        // Fixes the id given to the next MediaStore insert, so the output stream registered for
        // that row's URI captures the exported bytes.
        resolver.setNextDatabaseIdForInserts(0)
        val written = ByteArrayOutputStream()
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), written)
        val data = "score,1234".toByteArray()
        // The file name "run:1/a?.csv" has ':', '/' and '?' each replaced by '_', giving
        // run_1_a_.csv.
        call(bridge(activity, "AndroidExport"), "saveBase64File", Base64.encodeToString(data, Base64.DEFAULT), "run:1/a?.csv", "text/csv")

        val values = resolver.insertStatements.last().contentValues
        assertEquals("run_1_a_.csv", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // Files land in a BenchLab folder under Download.
        assertEquals("Download/BenchLab", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("score,1234", written.toString())
        idle()
        // The confirmation toast appears only after the main looper has run.
        assertEquals("已导出至 Downloads/BenchLab/run_1_a_.csv", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deviceBridgeAnswersFromDeviceHardwareReaderAndBatteryBroadcast() {
        val activity = launch()
        // BatteryManager reports temperature in tenths of a degree, so 365 reads as 36.5 °C; level
        // 80 over scale 100 is 80%.
        activity.applicationContext.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 365).putExtra("level", 80).putExtra("scale", 100)
        )
        val info = DeviceHardwareReader.read(activity)
        val device = bridge(activity)
        assertEquals(info.combinedName, call(device, "getDeviceName"))
        assertEquals(info.model, call(device, "getModel"))
        assertEquals(info.soc, call(device, "getSoc"))
        assertEquals(info.cores, call(device, "getCores"))
        assertEquals(36.5, call(device, "getLiveTempC") as Double, 0.01)
        val json = JSONObject(call(device, "getInfoJson") as String)
        assertEquals(info.combinedName, json.getString("device"))
        assertEquals(36.5, json.getDouble("batteryTempC"), 0.01)
    }

    @Test
    fun fullDiagnosticsHasItsSectionsAndLiveSensorsOnceStarted() {
        val activity = launch()
        // Packed like the Vulkan version macro, with major from bit 22, minor from bit 12 and
        // patch below: 0x401000 is 1<<22 plus 1<<12, which is read back as "Vulkan 1.1.0".
        shadowOf(activity.packageManager).addSystemAvailableFeature(
            FeatureInfo().apply { name = PackageManager.FEATURE_VULKAN_HARDWARE_VERSION; version = 0x401000 }
        )
        val sm = activity.getSystemService(SensorManager::class.java)
        val light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT)
        shadowOf(sm).addSensor(light)
        val device = bridge(activity)
        // Live readings appear only after startLiveSensors registers listeners; the injected light
        // event of 321 then shows up under sensors.live.light.
        call(device, "startLiveSensors")
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, floatArrayOf(321f)).build())

        val diag = JSONObject(call(device, "getFullDiagnosticsJson") as String)
        for (section in listOf("summary", "battery", "cpu", "graphics", "memory", "storage", "display", "connectivity", "build", "sensors")) {
            assertNotNull(section, diag.optJSONObject(section))
        }
        assertEquals("Vulkan 1.1.0", diag.getJSONObject("graphics").getString("vulkanVersion"))
        assertEquals(321.0, diag.getJSONObject("sensors").getJSONObject("live").getDouble("light"), 0.01)
        // Unregisters the listeners that startLiveSensors added.
        call(device, "stopLiveSensors")
    }

    @Test
    fun openInExternalBrowserStartsAViewIntent() {
        val activity = launch()
        // The surrounding spaces are trimmed before the VIEW intent is built; idle lets any posted
        // start run before the intent is read.
        call(bridge(activity), "openInExternalBrowser", " https://help.example/faq ")
        idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://help.example/faq", intent.dataString)
    }
}
