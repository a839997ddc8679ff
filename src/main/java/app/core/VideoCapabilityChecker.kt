package app.core

import android.content.Context

/** Keeps the figures of the video tests that ran without a hardware codec. */
object VideoCapabilityChecker {
    /** Records that [mime] was decoded in software, at [pixels] per frame and [fps]. */
    @JvmStatic
    fun recordSoftwareDecode(context: Context, mime: String, pixels: Int, fps: Float) {
        context.getSharedPreferences("video_capability", Context.MODE_PRIVATE).edit()
            .putString(mime, "software $pixels@$fps").apply()
    }
}
