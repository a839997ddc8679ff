/*
 * Forwards download progress to the WebView page by building a JavaScript call and running it on
 * the UI thread.
 */
package com.obmedor.benchmark.full.lite

import org.json.JSONObject

/** Push download progress to the page via `window.onAppUpdateProgress(...)`. */
internal class DownloadProgressListener(
    private val activity: MainActivity
) : (Int, Long, Long, String, String) -> Unit {
    override fun invoke(progress: Int, downloadedBytes: Long, totalBytes: Long, state: String, msg: String) {
        // JSONObject.quote turns the strings into quoted, escaped literals so they cannot break
        // the script.
        val safeMsg = JSONObject.quote(msg)
        val safeState = JSONObject.quote(state)
        activity.runOnUiThread {
            try {
                activity.webView.evaluateJavascript(
                    "window.onAppUpdateProgress && window.onAppUpdateProgress($progress, $downloadedBytes, $totalBytes, $safeState, $safeMsg);",
                    null
                )
            } catch (_: Exception) {}
        }
    }
}
