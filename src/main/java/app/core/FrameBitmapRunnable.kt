package app.core

import android.graphics.Bitmap
import com.android.module.graphics.video.widget.VideoRangeSeekBar

/** Hands thumbnail [index] (null when the frame could not be read) to its seek bar. */
class FrameBitmapRunnable(
    private val seekBar: VideoRangeSeekBar,
    private val bitmap: Bitmap?,
    private val index: Int
) : Runnable {
    override fun run() = seekBar.setThumb(index, bitmap)
}
