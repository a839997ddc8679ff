package app.core

import android.content.Context

/** Clears the app's cached data off the main thread (BenchmarkHelper.clearPlayerPrefs). */
class ClearDataTask(val kind: Byte, private val context: Context) : Runnable {
    override fun run() {
        BenchmarkHelper.deleteDirectory(context.cacheDir.absolutePath)
    }
}
