/*
 * Runs a timed conversion of a bundled H.265 video asset, choosing the 4K or 1080p file by
 * CodecSupport checks, and finishes with a score or aborts. When the preview TextureView's surface
 * first becomes available, it builds a VideoConverter from an asynchronous decoder reading the
 * asset and an encoder writing to app storage. All three share one VideoTestResult and
 * DispatchHolder listener, and the decoder's codec callback is bound to both. videoSource and
 * outputPath are lateinit, so readIntentExtras must run before setupViews and the surface callback
 * read them. saveResultAndFinish either stores a score through ConvertStore or cancels the
 * converter and releases the tester.
 */
package com.android.module.graphics.video

import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.TextureView
import android.view.WindowManager
import app.core.AsyncVideoDecoder
import app.core.AsyncVideoEncoder
import app.core.CodecCallback
import app.core.CodecSupport
import app.core.ConvertStore
import app.core.DispatchHolder
import app.core.ParallelDecodeStage
import app.core.VideoConverter
import com.android.module.graphics.video.databinding.ActivityVideoConvertBinding
import com.android.module.graphics.video.model.VideoSource
import com.android.module.graphics.video.model.VideoTestResult
import com.android.module.graphics.video.model.VideoTypes
import com.obmedor.benchmark.full.lite.R
import com.module.theme.base.BaseActivity
import java.io.File
import java.util.Objects

class VideoConvertActivity : BaseActivity<ActivityVideoConvertBinding>(),
    TextureView.SurfaceTextureListener {

    companion object {
        const val DEFAULT_STATE = 0
    }

    override fun isNotMainActivity(): Boolean {
        return false
    }

    lateinit var outputPath: String
    /**
     * Both default to DEFAULT_STATE when the intent lacks the extras; workType equal to
     * DEFAULT_STATE skips every ConvertStore write in saveResultAndFinish.
     */
    private var taskId = 0
    private var workType = 0

    /**
     * Makes saveResultAndFinish act once until reset; readIntentExtras and onDestroy set it back
     * to false.
     */
    @Volatile
    private var finishing = false

    val handler: Handler = Handler(Looper.getMainLooper())
    lateinit var videoSource: VideoSource
    var converter: VideoConverter? = null
    var tester: ParallelDecodeStage? = null

    /** Set once the converter has reported its end, so the output is checked only once. */
    var resultPosted = false

    /**
     * -1 means no score has been kept; onStop relies on this to decide whether to abort.
     */
    private var score: Float = -1f

    /**
     * A score above -1 finishes normally, while -1 or lower takes the abort path, which stops any
     * running converter or tester before finishing.
     */
    fun saveResultAndFinish(score: Float) {
        if (!finishing) {
            finishing = true
            if (score > -1f) {
                this.score = score
                if (workType != DEFAULT_STATE) {
                    ConvertStore.prepare(this, 53)
                    // Only non-negative scores are written; the flag is set to 0 once the writes
                    // succeed, and a write that throws makes the score -1, flagged 1 below.
                    if (score >= 0f) {
                        try {
                            ConvertStore.writeBytes(
                                this, 53, score.toString()
                                    .toByteArray()
                            )
                            ConvertStore.writeGlobalBytes(
                                153, score.toString()
                                    .toByteArray()
                            )
                            ConvertStore.writeMarker(applicationContext, ".video_convert", 0)
                        } catch (e: Exception) {
                            this.score = -1f
                        }
                    }

                    // Reached with -1 only when a write above threw, so a failed save is marked
                    // with 1 instead of 0.
                    if (this.score == -1f) {
                        ConvertStore.writeMarker(applicationContext, ".video_convert", 1)
                    }
                }
                finish()
            } else {
                // The cancelled and finished checks keep cancel and release from being called on
                // work that has already stopped.
                if (converter != null && !converter!!.cancelled) {
                    converter!!.cancel()
                }
                if (tester != null && !tester!!.finished) {
                    tester!!.release()
                }
                finish()
            }
        }
    }

    override fun createBinding(): ActivityVideoConvertBinding? {
        return ActivityVideoConvertBinding.inflate(layoutInflater)
    }

    override fun hasInsetsListener(): Boolean {
        return false
    }

    override fun isMainActivity(): Boolean {
        return true
    }

    /**
     * Consumes every touch and never passes it on, so no view reacts to input during the run.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // A second availability callback returns here, so only one converter and codec are ever
        // built and started.
        if (surfaceReady) return
        val result = VideoTestResult()
        val total = CodecSupport.getTotalMemory(this)
        // Shifting right by 30 divides by 2^30 and drops the remainder, so 6,000,000,000 becomes
        // 5.
        result.memoryGb = total shr 30
        if (converter == null) {
            val inputFile = videoSource.fileName
            val listener = DispatchHolder(this, result, 6.toByte())
            val videoConverter = VideoConverter(this, inputFile, outputPath, result, listener)
            converter = videoConverter
            videoConverter.decoder = AsyncVideoDecoder(
                Objects.requireNonNull(
                    this.createPackageContext(this.packageName, 0)
                        .assets.openFd(inputFile)
                ), result, listener
            )
            // The encoder takes its size from the decoder's track format, so the output keeps the
            // input's dimensions.
            val videoWidth = videoConverter.decoder.format.getInteger(MediaFormat.KEY_WIDTH)
            val videoHeight = videoConverter.decoder.format.getInteger(MediaFormat.KEY_HEIGHT)
            videoConverter.encoder = AsyncVideoEncoder(outputPath, videoWidth, videoHeight, result, listener)
            if (converter != null) {
                val decoder = converter!!.decoder
                val encoder = converter!!.encoder
                val codec = decoder.codec
                // Decoder bookkeeping is cleared before the codec starts, so frame counting and
                // progress begin from zero and the result records the source size.
                decoder.pending.clear()
                decoder.frameIndex = 0
                decoder.result.progress = 0
                decoder.result.startTime = 0
                decoder.result.width =
                    decoder.format.getInteger(MediaFormat.KEY_WIDTH)
                decoder.result.height =
                    decoder.format.getInteger(MediaFormat.KEY_HEIGHT)
                try {
                    // MediaCodec needs the callback set before configure for asynchronous mode;
                    // the handler runs callbacks on the decoder's own thread instead of the main
                    // one.
                    codec.setCallback(
                        CodecCallback(decoder, encoder),
                        Handler(decoder.handlerThread.looper)
                    )
                } catch (e: Exception) {
                    decoder.listener.onError(e)
                }
                // With no output surface, decoded frames go to buffers handled by CodecCallback
                // rather than to the TextureView.
                codec.configure(decoder.format, null, null, 0)
                codec.start()
            }
        }
        // Set even when a converter already existed, so later callbacks are always ignored.
        surfaceReady = true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    @Volatile
    private var surfaceReady = false
    private var hasStarted = false

    override fun setupViews() {
        binding.videoPlayerView.surfaceTextureListener = this
        binding.videoEncodingVideoType.text =
            getString(R.string.converting_resolution, videoSource.resolution)
    }

    override fun readIntentExtras() {
        this.outputPath =
            this.filesDir.absolutePath + File.separator + "convert_h265_to_h264.mp4"
        finishing = false
        workType = intent.getIntExtra("com.android.module.app.video.what", DEFAULT_STATE)
        taskId = intent.getIntExtra("com.android.module.app.video.tid", DEFAULT_STATE)
        ConvertStore.setApplicationId(this, intent.getStringExtra("com.android.module.app.benchmark.applicationId"))
        // The 4K asset is used only when both checks pass; otherwise the 1080p asset is picked.
        videoSource = if (CodecSupport.supportsFps(
                VideoTypes.H265,
                0.0
            ) && CodecSupport.supports4kOnDevice(this, VideoTypes.H264)
        ) VideoSource().apply {
            type = 1
            resolution = VideoSource.VideoResolution.V_4K.alias
            fileName = "video_decode_h265_4k.mp4"
            videoType = "H.264"
        } else VideoSource().apply {
            type = 1
            resolution = VideoSource.VideoResolution.V_1080P.alias
            fileName = "video_decode_h265_1080p.mp4"
            videoType = "H.264"
        }

        // Paired with ConvertStore.release for the same taskId in onDestroy.
        ConvertStore.load(taskId)
    }

    override fun onResume() {
        // The screen stays on only while the activity is resumed, so a long conversion is not
        // interrupted by the display timing out.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onResume()
    }

    override fun onPause() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
    }

    override fun onStop() {
        // Stopping before any score is kept aborts the run; once a score was saved, it is reset to
        // -1 so any later stop is treated as an abort.
        if (score < 0f) {
            saveResultAndFinish(-1f)
        } else {
            score = -1f
        }
        super.onStop()
    }

    override fun onDestroy() {
        finishing = false
        if (converter != null && !converter!!.cancelled) {
            converter!!.cancel()
        }
        if (tester != null && !tester!!.finished) {
            tester!!.release()
        }
        // Cleanup happens here as well as in saveResultAndFinish because the activity can be
        // destroyed without passing through that method.
        System.gc()
        ConvertStore.release(taskId)
        super.onDestroy()
        // Ends the whole process once the activity is torn down.
        try {
            System.exit(0)
        } catch (ignored: Throwable) {
        }
    }
}
