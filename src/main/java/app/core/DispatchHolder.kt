package app.core

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.os.Handler
import android.view.PixelCopy
import android.view.Surface
import app.media.VideoProgressTask
import com.android.module.graphics.video.VideoConvertActivity
import com.android.module.graphics.video.VideoEditingWithSurfaceActivity
import com.android.module.graphics.video.databinding.ActivityVideoEditingWithSurfaceBinding
import com.android.module.graphics.video.model.VideoTestResult
import com.android.module.graphics.video.widget.TextureView720P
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
     * the convert screen, any other kind the editing screen).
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
            else -> {
                val c = DebugFlags.debugMode
                if (i == 1) {
                    (target as VideoEditingWithSurfaceActivity).videoEncoder?.run {
                        val e = mAsyncVideoEncoderWithSurface
                        val f = mAsyncVideoDecoderWithSurface
                        val j = e.format
                        f.outputFormat?.let { mediaFormat2 ->
                            j.setInteger("width", mediaFormat2.getInteger("width"))
                            j.setInteger("height", mediaFormat2.getInteger("height"))
                        }
                        // Frames queued by an earlier run are dropped so counting restarts from
                        // zero.
                        e.queue.clear()
                        e.hasError = false
                        e.benchmark.setEncodedCount(0)
                        try {
                            e.encoder.setCallback(CodecCallback2(4, e), Handler(e.handlerThread.getLooper()))
                            e.encoder.configure(e.format, null, null, 1)
                            // The input surface must be created after configure and before start;
                            // only a persistent one is handed to the encoder, its own is bound already.
                            e.inputSurface = if (e.usePersistentSurface) {
                                MediaCodec.createPersistentInputSurface().also { e.encoder.setInputSurface(it) }
                            } else {
                                e.encoder.createInputSurface()
                            }
                            e.encoder.start()
                        } catch (e2: Exception) {
                            (DebugFlags.debugMode)
                            e.callback.onError(e2)
                            e.hasError = true
                        }
                        // Slashes are dropped from the mime type so they don't act as path
                        // separators. "video/avc" at 1280x720 gives
                        // "asvideoavc921600_VideoEditScore".
                        CodecSupport.writeText(
                            CodecSupport.getFilesDirPath(this@run.context!!) + File.separator + ("as" + this@run.result!!.mimeType.replace("/", "") + (this@run.result.width * this@run.result.height)) + "_VideoEditScore",
                            "0"
                        )
                    }
                }
                // This runs for every frame, not just frame 1: the view's current contents are
                // copied into a bitmap.
                val c2 = target as VideoEditingWithSurfaceActivity
                val c3: TextureView720P = (c2.binding as ActivityVideoEditingWithSurfaceBinding).videoEditingWithSurface
                // "i and 3" spreads frames over workerHandlers indices 0 to 3, so the array needs at
                // least four handlers.
                val v = c2.workerHandlers[i and 3]
                val c5 = FrameCopyTask(c2, i, 1.toByte())
                // Under the lock, the shared Surface is rebuilt when the view's SurfaceTexture has
                // changed or no Surface exists yet. The old Surface is released first so it is not
                // leaked.
                synchronized(SharedSurface.lock) {
                    val surfaceTexture: SurfaceTexture? = c3.surfaceTexture
                    if (SharedSurface.surfaceTexture != surfaceTexture || SharedSurface.surface == null) {
                        val surface2: Surface? = SharedSurface.surface
                        surface2?.release()
                        SharedSurface.surfaceTexture = surfaceTexture
                        SharedSurface.surface = Surface(surfaceTexture)
                    }
                    // The bitmap takes the view's current size. createBitmap throws if either
                    // dimension is zero, for example before layout.
                    val b2 = Bitmap.createBitmap(c3.width, c3.height, Bitmap.Config.ARGB_8888)
                    val surface3: Surface? = SharedSurface.surface
                    PixelCopy.request(surface3!!, b2, PixelCopyCallback(c5, b2), v)
                    Unit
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
            else -> {
                if (i > 0) {
                    (DebugFlags.debugMode)
                    if (!(target as VideoEditingWithSurfaceActivity).resultPosted) {
                        (target as VideoEditingWithSurfaceActivity).resultPosted = true
                        (target as VideoEditingWithSurfaceActivity).mainHandler.post(DispatchTask(target as VideoEditingWithSurfaceActivity, (store as VideoTestResult), (17).toByte()))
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
            else -> {
                // VideoEditingWithSurfaceActivity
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
            else -> {
                // VideoEditingWithSurfaceActivity
                val c = DebugFlags.debugMode
                val c2 = target as VideoEditingWithSurfaceActivity
                c2.mainHandler.post { c2.saveAndFinish(-1f) }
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
            else -> {
                val c3 = VideoEditingWithSurfaceActivity.DEFAULT_FLAG
                val c4 = DebugFlags.debugMode
                (a as VideoEditingWithSurfaceActivity).mainHandler.post(VideoProgressTask(a, i, i1, 2))
            }
        }
    }
}
