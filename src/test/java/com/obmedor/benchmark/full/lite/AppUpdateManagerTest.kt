/*
 * Robolectric tests for the in-app update flow that MainActivity exposes to its page through the
 * "AndroidDevice" JavaScript interface. A local HttpServer on a free port serves a 300 000-byte
 * body in two ways: all at once from /app.apk, or from /slow.apk in 1000-byte chunks every 20 ms
 * until the release latch opens. Tests call bridge methods by reflection and then pump the main
 * looper. While pumping, they read the last evaluated JavaScript to collect each
 * onAppUpdateProgress call. Finally they check the file left under filesDir/updates and the
 * install or settings intent that was started.
 */
package com.obmedor.benchmark.full.lite

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppUpdateManagerTest {

    /**
     * Byte i holds i mod 251, so bytes 0 and 251 are both 0 and byte 252 is 1; the pattern does
     * not line up with the 1000-byte chunks, so a dropped or repeated chunk fails the array
     * comparison.
     */
    private val apk = ByteArray(300_000) { (it % 251).toByte() }
    /**
     * Holds /slow.apk back mid-transfer; a test counts it down to let the transfer finish, and
     * tearDown counts it down again.
     */
    private val release = CountDownLatch(1)
    private lateinit var server: HttpServer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Port 0 lets the OS choose a free port, which url() reads back through server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/app.apk") { ex ->
            ex.sendResponseHeaders(200, apk.size.toLong())
            ex.responseBody.use { it.write(apk) }
        }
        server.createContext("/slow.apk") { ex ->
            ex.sendResponseHeaders(200, apk.size.toLong())
            ex.responseBody.use {
                var sent = 0
                // Each pass waits up to 20 ms on the latch; on timeout, another 1000 bytes are
                // written and flushed so the client sees partial progress. Because 300 000 is a
                // multiple of 1000, sent never overshoots. Once the latch opens or the loop runs
                // out, the rest is written in one piece, which can be 0 bytes.
                while (sent < apk.size && !release.await(20, TimeUnit.MILLISECONDS)) {
                    it.write(apk, sent, 1000)
                    it.flush()
                    sent += 1000
                }
                it.write(apk, sent, apk.size - sent)
            }
        }
        // A cached pool lets a blocked /slow.apk handler coexist with a second request, as happens
        // when one download replaces another.
        server.executor = Executors.newCachedThreadPool()
        server.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    @After
    fun tearDown() {
        // Releasing before stopping frees any /slow.apk handler still waiting on the latch.
        release.countDown()
        server.stop(0)
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Looked up afresh on each call, so it follows whichever WebView currently has the
     * R.id.webView id.
     */
    private fun bridge(): Any = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("AndroidDevice")

    private fun call(method: String, vararg args: Any?): Any? =
        bridge().javaClass.methods.first { it.name == method && it.parameterCount == args.size }.invoke(bridge(), *args)

    /** Runs [action], then the main looper until the page hears [status]; returns the argument lists the page got. */
    private fun pageUpdatesUntil(status: String, action: () -> Unit = {}): List<JSONArray> {
        val web = shadowOf(activity.findViewById<WebView>(R.id.webView))
        val seen = ArrayList<JSONArray>()
        val deadline = System.currentTimeMillis() + 10_000
        // Scripts are told apart by reference, so one already present before action() is skipped,
        // while a later one with equal text still counts as new.
        var handled = web.lastEvaluatedJavascript
        action()
        while (System.currentTimeMillis() < deadline) {
            val js = web.lastEvaluatedJavascript
            if (js !== handled && js.contains("onAppUpdateProgress(")) {
                handled = js
                // The call's argument list is wrapped in brackets and parsed as JSON, so
                // onAppUpdateProgress("downloading", 42, …); becomes ["downloading", 42, …]. The
                // tests read index 0 as the status, index 1 as a percentage, index 2 against the
                // file size and index 4 as a message.
                val args = JSONArray("[" + js.substringAfter("onAppUpdateProgress(").substringBeforeLast(");") + "]")
                seen.add(args)
                if (args.getString(0) == status) return seen
            }
            // Tasks queued on the main looper run one at a time so each evaluated script can be
            // inspected before the next replaces it; when the queue is empty, a 5 ms sleep lets
            // background work post more.
            if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(5) else shadowOf(Looper.getMainLooper()).runOneTask()
        }
        throw AssertionError("no \"$status\" after $seen")
    }

    private fun updatesDir() = File(activity.filesDir, "updates")

    @Test
    fun pageGetsTheManifestVersion() {
        // Both values come from the manifest of the test build.
        assertEquals(1, call("getAppVersionCode"))
        assertEquals("1.0", call("getAppVersionName"))
    }

    @Test
    fun downloadReportsProgressAndInstallsAtOnceOrAfterThePermissionIsGranted() {
        // When installs are allowed, the flow goes straight to "installing" and starts a viewer
        // for update.apk.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        pageUpdatesUntil("installing") { call("downloadAndInstallUpdate", url("/app.apk")) }
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().endsWith("/update.apk"))

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        // When installs are not allowed, the flow ends at need_permission and opens the
        // unknown-app-sources settings screen.
        val updates = pageUpdatesUntil("need_permission") { call("downloadAndInstallUpdate", url("/app.apk")) }
        val statuses = updates.map { it.getString(0) }
        assertEquals("downloading", statuses.first())
        // At least one "downloading" update must carry a percentage strictly between 0 and 100,
        // not just the end points.
        assertTrue(updates.any { it.getString(0) == "downloading" && it.getInt(1) in 1..99 })
        assertTrue(statuses.containsAll(listOf("downloaded", "need_permission")))
        assertEquals(apk.size.toString(), updates.last().getString(2))
        assertArrayEquals(apk, File(updatesDir(), "update.apk").readBytes())
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)

        // nothing happens on resume while installing is not allowed
        controller.pause().resume()
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        controller.pause().resume()
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        assertEquals("com.obmedor.benchmark.full.lite.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun failedAndCancelledDownloadsReportSoAndClaimNoFile() {
        // An HTTP error status is reported as "HTTP <code>" in the message slot.
        assertEquals("HTTP 404", pageUpdatesUntil("failed") { call("downloadAndInstallUpdate", url("/missing.apk")) }.last().getString(4))

        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // connection fails. Only a non-empty message is required, since its wording comes from the
        // platform.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertTrue(pageUpdatesUntil("failed") { call("downloadAndInstallUpdate", "http://127.0.0.1:$closedPort/app.apk") }.last().getString(4).isNotEmpty())

        // Waiting for the first progress makes the cancel hit a transfer already in flight.
        pageUpdatesUntil("downloading") { call("downloadAndInstallUpdate", url("/slow.apk")) }
        assertEquals("下载已取消", pageUpdatesUntil("cancelled") { call("cancelUpdateDownload") }.last().getString(4))
        // After cancelling, neither update.apk nor any .part file remains, so a partial body is
        // not later taken for a finished download.
        assertFalse(File(updatesDir(), "update.apk").exists())
        assertTrue(updatesDir().list()!!.none { it.endsWith(".part") })

        // a second download replaces a running one
        pageUpdatesUntil("downloading") { call("downloadAndInstallUpdate", url("/slow.apk")) }
        // Starting again while /slow.apk runs reports "cancelled" for the old transfer; the new
        // one completes once the latch is released.
        pageUpdatesUntil("cancelled") { call("downloadAndInstallUpdate", url("/slow.apk")) }
        pageUpdatesUntil("need_permission") { release.countDown() }
        assertArrayEquals(apk, File(updatesDir(), "update.apk").readBytes())
    }
}
