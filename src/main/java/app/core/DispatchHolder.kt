/*
 * Routes video test callbacks to one of two screens, chosen by kind: 6 is the convert screen and
 * any other value the editing screen. When the first frame is reported, it sizes, configures and
 * starts the matching encoder and writes "0" to a score file. The editing screen also has every
 * decoded frame copied from its texture view into a bitmap on a worker handler, through a Surface
 * shared under a lock. Progress, errors and encode progress are posted to the screen's main-thread
 * handler. The resultPosted flag on the activity keeps the result to a single post.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Handler
import android.view.PixelCopy
import android.view.Surface
import app.media.VideoProgressTask
import com.android.module.graphics.video.VideoConvertActivity
import com.android.module.graphics.video.VideoEditingWithSurfaceActivity
import com.android.module.graphics.video.model.VideoTestResult
import com.android.module.graphics.video.widget.TextureView720P
import java.io.File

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
    constructor(target: Any, store: Any, kind: Byte) {
        this.kind = kind
        this.target = target
        this.store = store
    }

    override fun onFrameDecoded(bitmap: Bitmap?, decoded: Int, total: Int) {
        when (kind.toInt()) {
            6 -> {
                // Encoder setup runs only when decoded equals 1, so the decoder's output format
                // can be read and the encoder is started once per run.
                if (decoded == 1) {
                    (target as VideoConvertActivity).converter?.let { converter ->
                        val encoder = converter.encoder
                        // The encoder's format takes the decoder's actual output width and height,
                        // so encoded frames match the decoded size.
                        val format = encoder.format
                        converter.decoder.codec.outputFormat.let { outputFormat ->
                            format.setInteger(MediaFormat.KEY_WIDTH, outputFormat.getInteger(MediaFormat.KEY_WIDTH))
                            format.setInteger(MediaFormat.KEY_HEIGHT, outputFormat.getInteger(MediaFormat.KEY_HEIGHT))
                        }
                        // Counters restart at zero so this run's encode count is measured on its
                        // own.
                        encoder.inputCount = 0
                        encoder.result.setEncodedCount(0)
                        try {
                            // Async MediaCodec needs its callback set before configure. Callbacks
                            // arrive on the handler thread's looper.
                            encoder.codec.setCallback(CodecCallback2(3, encoder), Handler(encoder.handlerThread.looper))
                            encoder.codec.configure(encoder.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                            encoder.codec.start()
                        } catch (e: Exception) {
                            // On failure the encoder is flagged and its listener told, but the
                            // score file below is still written.
                            encoder.failed = true
                            encoder.listener.onError(e)
                        }
                        // The product is formed before concatenation, e.g. width 1280 and height
                        // 720 give "as921600_VideoConvertScore" in the files dir, holding "0".
                        CodecSupport.writeText(
                            CodecSupport.getFilesDirPath(converter.context) + File.separator + "as" + converter.result.width * converter.result.height + "_VideoConvertScore",
                            "0"
                        )
                    }
                }
            }
            else -> {
                if (decoded == 1) {
                    (target as VideoEditingWithSurfaceActivity).videoEncoder?.run {
                        val encoder = mAsyncVideoEncoderWithSurface
                        val format = encoder.format
                        // With no output format, the encoder keeps the size already in its format.
                        mAsyncVideoDecoderWithSurface.outputFormat?.let { outputFormat ->
                            format.setInteger(MediaFormat.KEY_WIDTH, outputFormat.getInteger(MediaFormat.KEY_WIDTH))
                            format.setInteger(MediaFormat.KEY_HEIGHT, outputFormat.getInteger(MediaFormat.KEY_HEIGHT))
                        }
                        // Leftover queue entries and a previous error flag are cleared before the
                        // encoder is configured again.
                        encoder.queue.clear()
                        encoder.hasError = false
                        encoder.benchmark.setEncodedCount(0)
                        try {
                            encoder.encoder.setCallback(CodecCallback2(4, encoder), Handler(encoder.handlerThread.looper))
                            encoder.encoder.configure(encoder.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                            // The input surface must be created after configure and before start;
                            // only a persistent one is handed to the encoder, its own is bound already.
                            encoder.inputSurface = if (encoder.usePersistentSurface) {
                                MediaCodec.createPersistentInputSurface().also { encoder.encoder.setInputSurface(it) }
                            } else {
                                encoder.encoder.createInputSurface()
                            }
                            encoder.encoder.start()
                        } catch (e: Exception) {
                            // The error is reported before hasError is set, which is the reverse
                            // of the convert path's order.
                            encoder.callback.onError(e)
                            encoder.hasError = true
                        }
                        // Slashes are stripped from the mime type, e.g. "video/avc" with 1280 by
                        // 720 gives "asvideoavc921600_VideoEditScore"; both context and result
                        // must be non-null here or the !! throws.
                        CodecSupport.writeText(
                            CodecSupport.getFilesDirPath(context!!) + File.separator + "as" + result!!.mimeType.replace("/", "") + result.width * result.height + "_VideoEditScore",
                            "0"
                        )
                    }
                }
                // This part runs for every decoded frame of the editing screen, not only the
                // first.
                val activity = target as VideoEditingWithSurfaceActivity
                val view: TextureView720P = activity.binding.videoEditingWithSurface
                // "decoded and 3" spreads frames over workerHandlers indices 0 to 3, so the array
                // needs at least four handlers.
                val handler = activity.workerHandlers[decoded and 3]
                val copyTask = FrameCopyTask(activity, decoded, 1.toByte())
                // The lock serializes replacing the shared Surface and issuing the copy across
                // frames handled on different threads.
                synchronized(SharedSurface.lock) {
                    val surfaceTexture: SurfaceTexture? = view.surfaceTexture
                    // A new Surface is built only when the view's SurfaceTexture changed or none
                    // exists yet, and the old one is released first.
                    if (SharedSurface.surfaceTexture != surfaceTexture || SharedSurface.surface == null) {
                        SharedSurface.surface?.release()
                        SharedSurface.surfaceTexture = surfaceTexture
                        SharedSurface.surface = Surface(surfaceTexture)
                    }
                    // Each frame gets a fresh bitmap the size of the view, and PixelCopyCallback
                    // receives it together with the copy task on the chosen worker handler.
                    val frame = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    PixelCopy.request(SharedSurface.surface!!, frame, PixelCopyCallback(copyTask, frame), handler)
                }
            }
        }
    }

    override fun onProgress(code: Int) {
        when (kind.toInt()) {
            6 -> {
                // Only a positive code posts the result, and resultPosted limits it to one post
                // per activity.
                if (code > 0) {
                    val activity = target as VideoConvertActivity
                    if (!activity.resultPosted) {
                        activity.resultPosted = true
                        activity.handler.post(DispatchTask(activity, store as VideoTestResult, 15.toByte()))
                    }
                }
            }
            else -> {
                if (code > 0) {
                    val activity = target as VideoEditingWithSurfaceActivity
                    if (!activity.resultPosted) {
                        activity.resultPosted = true
                        // Same rule as the convert branch, posted through mainHandler instead of
                        // handler.
                        activity.mainHandler.post(DispatchTask(activity, store as VideoTestResult, 17.toByte()))
                    }
                }
            }
        }
    }

    override fun onStringReady(message: String) {}

    /**
     * Error handling is handed to the main thread through the screen's handler: the run ends
     * without a result.
     */
    override fun onError(exception: Exception) {
        when (kind.toInt()) {
            6 -> {
                val activity = target as VideoConvertActivity
                // Finishing with -1f records the run as having no score.
                activity.handler.post { activity.saveResultAndFinish(-1f) }
            }
            else -> {
                val activity = target as VideoEditingWithSurfaceActivity
                activity.mainHandler.post { activity.saveAndFinish(-1f) }
            }
        }
    }

    /**
     * The encoder's progress is handed to the main thread.
     */
    override fun onEncodeProgress(encoded: Int, total: Int) {
        when (kind.toInt()) {
            6 -> {
                val activity = target as VideoConvertActivity
                // The work is posted rather than run here, so it happens on the thread behind the
                // screen's handler; the two screens pass different last arguments.
                activity.handler.post(VideoProgressTask(activity, encoded, total, 0))
            }
            else -> {
                val activity = target as VideoEditingWithSurfaceActivity
                activity.mainHandler.post(VideoProgressTask(activity, encoded, total, 2))
            }
        }
    }
}
