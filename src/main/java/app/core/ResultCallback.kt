package app.core

import android.graphics.Bitmap
import android.util.Log
import app.media.FrameUpdateTask
import app.media.VideoProgressTask
import com.android.module.graphics.video.VideoConvertActivity
import com.android.module.graphics.video.VideoDecodeTestActivity
import com.android.module.graphics.video.VideoEditingWithSurfaceActivity
import com.android.module.graphics.video.model.VideoTestResult
import com.module.theme.base.BaseActivity

/**
 * A decode stage's listener on a video screen; [kind] 0 is the convert screen, 3 the editing
 * screen, any other value the decode screen. Frames and progress go to the screen; the end of the stage gives the score, the
 * frames per second of the measured time, and an error ends the run without one.
 */
class ResultCallback(
    private val activity: BaseActivity<*>,
    private val result: VideoTestResult,
    private val kind: Byte
) : FrameListener {

    override fun onFrameDecoded(bitmap: Bitmap?, decoded: Int, total: Int) {
        val mode = when (kind.toInt()) { 0 -> 0; 3 -> 2; else -> 1 }
        if (bitmap != null && mode != 2) activity.runOnUiThread(FrameUpdateTask(activity, bitmap, decoded, total, mode))
        activity.runOnUiThread(VideoProgressTask(activity, decoded, total, mode))
    }

    override fun onProgress(code: Int) {
        val seconds = result.testDuration.coerceAtLeast(1_000_000L) / 1e9f
        finish(result.frameTotal / seconds)
    }

    override fun onStringReady(message: String) {
        if (DebugFlags.debugMode) Log.d("video", message)
    }

    override fun onError(e: Exception) {
        activity.runOnUiThread { finish(-1f) }
    }

    private fun finish(score: Float) {
        when (kind.toInt()) {
            0 -> (activity as VideoConvertActivity).saveResultAndFinish(score)
            3 -> (activity as VideoEditingWithSurfaceActivity).saveAndFinish(score)
            else -> (activity as VideoDecodeTestActivity).saveResultAndFinish(score)
        }
    }
}
