package app.core

import android.content.Context
import com.android.module.graphics.video.model.VideoTestResult

/**
 * One convert run of the convert screen: [input] (an asset) is decoded by [decoder] and encoded by
 * [encoder] into [output]; [cancel] stops both and releases them.
 */
class VideoConverter(
    val context: Context,
    val input: String,
    val output: String,
    val result: VideoTestResult,
    val listener: VideoTestListener
) {
    lateinit var decoder: AsyncVideoDecoder
    lateinit var encoder: AsyncVideoEncoder

    @Volatile
    var cancelled = false

    fun cancel() {
        cancelled = true
        if (::decoder.isInitialized) decoder.release()
        if (::encoder.isInitialized) encoder.release()
    }
}
