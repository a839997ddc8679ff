package app.core

import android.graphics.Bitmap
import android.os.Handler
import app.media.VideoProgressTask
import com.android.module.graphics.video.VideoConvertActivity
import com.android.module.graphics.video.model.VideoTestResult
import java.io.File

/**
 * Behaviour is chosen by kind. Each kind expects its own types in target and store, so a cast
 * fails if a method for one kind is called on a holder built for another.
 */
class DispatchHolder : VideoTestListener {
    @JvmField
    val kind: Byte
    @JvmField
    val target: Any
    @JvmField
    val store: Any

    /**
     * Used when both fields are supplied directly: an activity with its VideoTestResult (kind 6 is
     * the convert screen).
     */
    constructor(o: Any, o1: Any, b1: Byte) {
        kind = b1
        target = o
        store = o1
    }

    override fun onFrameDecoded(bitmap: Bitmap?, i: Int, i1: Int) {
        when (kind.toInt()) {
            6 -> {
                val c = DebugFlags.debugMode
                // The encoder is set up only on frame 1, once the decoder's real output size is
                // known.
                if (i == 1) {
                    (target as VideoConvertActivity).converter?.let { j ->
                        val d2 = j.encoder
                        val e = j.decoder
                        val k = d2.format
                        // The encoder takes the decoder's actual output width and height, so it
                        // matches the decoded frames rather than the requested size.
                        e.codec.outputFormat.let { mediaFormat2 ->
                            k.setInteger("width", mediaFormat2.getInteger("width"))
                            k.setInteger("height", mediaFormat2.getInteger("height"))
                        }
                        d2.inputCount = 0
                        d2.result.setEncodedCount(0)
                        try {
                            // Async MediaCodec needs its callback set before configure. Callbacks
                            // arrive on the handler thread's looper. Flag 1 is
                            // CONFIGURE_FLAG_ENCODE.
                            d2.codec.setCallback(CodecCallback2(3, d2), Handler(d2.handlerThread.getLooper()))
                            d2.codec.configure(d2.format, null, null, 1)
                            d2.codec.start()
                        } catch (e: Exception) {
                            (DebugFlags.debugMode)
                            // A failure is flagged and reported, but the score file below is still
                            // written.
                            d2.failed = true
                            d2.listener.onError(e)
                        }
                        // Example: a 1280x720 frame gives "as921600_VideoConvertScore". The score
                        // is reset to "0".
                        CodecSupport.writeText(
                            CodecSupport.getFilesDirPath(j.context) + File.separator + ("as" + (j.result.width * j.result.height)) + "_VideoConvertScore",
                            "0"
                        )
                    }
                }
            }
        }
    }

    override fun onProgress(i: Int) {
        when (kind.toInt()) {
            6 -> {
                // Only positive progress posts the result, and resultPosted limits it to one post
                // per activity.
                if (i > 0) {
                    (DebugFlags.debugMode)
                    if (!(target as VideoConvertActivity).resultPosted) {
                        (target as VideoConvertActivity).resultPosted = true
                        (target as VideoConvertActivity).handler.post(DispatchTask((target as VideoConvertActivity), (store as VideoTestResult), (15).toByte()))
                    }
                } else {
                    (DebugFlags.debugMode)
                }
            }
        }
    }

    override fun onStringReady(videoTestObject: String) {
        when (kind.toInt()) {
            6 -> {
                // VideoConvertActivity
                val c = DebugFlags.debugMode
            }
        }
    }

    /**
     * Error handling is handed to the main thread through the screen's handler: the run ends
     * without a result.
     */
    override fun onError(exception: Exception) {
        when (kind.toInt()) {
            6 -> {
                // VideoConvertActivity
                val c = DebugFlags.debugMode
                (target as VideoConvertActivity).handler.post { (target as VideoConvertActivity).saveResultAndFinish(-1f) }
            }
        }
    }

    /**
     * Size updates are handed to the main thread.
     */
    override fun onSizeChanged(i: Int, i1: Int) {
        val a: Any = target
        when (kind.toInt()) {
            6 -> {
                val c = VideoConvertActivity.DEFAULT_STATE
                val c2 = DebugFlags.debugMode
                (a as VideoConvertActivity).handler.post(VideoProgressTask(a, i, i1, 0))
            }
        }
    }
}
