/*
 * Runs a screen that loads an H.264 editing clip, at 4K when the device supports it and 1080p
 * otherwise, and fills the range seek bar with the clip's duration and frame size. It also tracks
 * the preview TextureView's surface and, when the run ends, stores a score through ConvertStore.
 * readIntentExtras must run before setupViews, because setupViews reads the videoSource it
 * assigns. saveAndFinish acts only on its first call, and onStop calls it with -1 when no score
 * was saved. releaseResources frees the codec sessions, the shared collage bitmaps and the four
 * worker threads, and onDestroy ends the whole process after cleanup.
 */
package com.android.module.graphics.video

import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.MotionEvent
import android.view.TextureView
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import com.android.module.graphics.video.databinding.ActivityVideoEditingWithSurfaceBinding
import com.android.module.graphics.video.model.VideoSource
import com.android.module.graphics.video.model.VideoTypes
import com.android.module.graphics.video.widget.TextureView720P
import com.android.module.graphics.video.widget.VideoRangeSeekBar
import com.obmedor.benchmark.full.lite.R
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.module.theme.base.BaseActivity
import java.io.File
import app.core.PlaybackDecoder
import app.core.CodecSupport
import app.core.ConvertStore
import app.core.ErrorReporter
import app.core.ImageCollageRenderer
import app.core.TaggedListener
import app.core.VideoCodecSession

/**
 * The activity swallows all touch input and keeps the screen on while resumed. The volatile flags
 * make writes visible to any thread that reads them.
 */
class VideoEditingWithSurfaceActivity : BaseActivity<ActivityVideoEditingWithSurfaceBinding>(), TextureView.SurfaceTextureListener {
    /**
     * Read from the tid extra, then passed to ConvertStore.load in readIntentExtras and to
     * ConvertStore.release in onDestroy.
     */
    private var taskId = 0
    /**
     * When this is 0, which is also the value used when the extra is missing, saveAndFinish skips
     * every ConvertStore write and only finishes.
     */
    private var what = DEFAULT_FLAG
    lateinit var videoSource: VideoSource
    @Volatile
    private var surfaceAvailable = false
    @Volatile
    private var surfaceReleased = false
    @Volatile
    private var finishing = false
    lateinit var encodingFilePath: String
    var videoEncoder: VideoCodecSession? = null
    var playbackDecoder: PlaybackDecoder? = null

    /** Set once the encoder has reported its end, so the output is played back only once. */
    var resultPosted = false
    /**
     * The value -1 means no result is saved. onStop relies on this to decide whether to finish.
     */
    private var score: Float = -1f

    /**
     * releaseResources drops every pending callback and message on this handler.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * This can run twice, once from saveAndFinish(-1f) and again from onDestroy. The released
     * checks and the recycle checks make the second pass skip work already done. The collage
     * bitmap and tile lists are static, so clearing them affects every user of
     * ImageCollageRenderer.
     */
    private fun releaseResources() {
        videoEncoder?.let { if (!it.released) it.release() }
        playbackDecoder?.let { if (!it.isReleased) it.release() }
        // 回收所有图片资源
        ImageCollageRenderer.collageBitmaps.forEach {
            // Elements of the list can be null.
            if (it != null && !it.isRecycled) {
                it.recycle()
            }
        }
        ImageCollageRenderer.collageBitmaps.clear()
        ImageCollageRenderer.tiles.clear()
        // quitSafely lets messages already due run first, drops delayed ones, and then stops each
        // worker thread.
        workerHandlers.forEach { it.looper.quitSafely() }
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Example with what=1 and score 12.5: the text "12.5" is written to slot 54 and to global slot
     * 154, then marker 0 is set. Example with score -0.5: it passes the > -1 test, so marker 1 is
     * set. With a score of -1 or lower, resources are released and the activity finishes with no
     * writes. On the save path, resources are left for onDestroy to release.
     */
    fun saveAndFinish(score: Float) {
        // Only the first call acts. Later calls return right away.
        if (finishing) {
            return
        }
        finishing = true
        if (score > -1) {
            this.score = score
            if (what != 0) {
                ConvertStore.prepare(this, 54)
                if (this.score >= 0) {
                    // If a write throws, the exception is ignored and marker 0 is still written.
                    try {
                        ConvertStore.writeBytes(this, 54, this.score.toString().toByteArray())
                        ConvertStore.writeGlobalBytes(154, this.score.toString().toByteArray())
                    } catch (e: Exception) {
                    }
                    ConvertStore.writeMarker(applicationContext, ".video_h264_edit", 0)
                } else {
                    ConvertStore.writeMarker(applicationContext, ".video_h264_edit", 1)
                }
            }
            finish()
        } else {
            releaseResources()
            finish()
        }
    }

    override fun isMainActivity(): Boolean = true
    override fun isNotMainActivity(): Boolean = false

    /**
     * Returning true consumes every touch before any child view receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    override fun hasInsetsListener() = false

    /**
     * finishing is cleared here so the flag does not carry over. Cleanup runs before
     * super.onDestroy.
     */
    override fun onDestroy() {
        finishing = false
        releaseResources()
        ConvertStore.release(taskId)
        super.onDestroy()
        // System.exit halts the process. The throw is reached only if exit returns, and the catch
        // discards any Throwable from either line.
        try {
            System.exit(0)
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        } catch (th: Throwable) {
        }
    }

    override fun onPause() {
        // The keep-screen-on flag is held only between onResume and onPause.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
    }

    override fun onResume() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onResume()
    }

    override fun onStop() {
        // A negative score means no result was saved, so this stop ends the activity and
        // releases resources. After a save, the first stop only resets score to -1, so a
        // later stop finishes.
        if (score < 0) {
            saveAndFinish(-1f)
        } else {
            score = -1f
        }
        super.onStop()
    }

    /**
     * Builds the view binding by hand. Each lookup first stores its id, so a failure can report
     * which view is missing.
     */
    override fun createBinding(): ActivityVideoEditingWithSurfaceBinding? {
        val view = layoutInflater.inflate(R.layout.activity_video_editing_with_surface, null, false)
        // id of the view being looked up, reported if it is missing
        var id = R.id.videoEditingWithSurface
        // A failed lookup leaves this block through return@run. When every lookup succeeds, the
        // return inside the block returns from createBinding itself.
        run {
            val surface = ViewBindings.findChildViewById<TextureView720P>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceHardware
            val hardware = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceLoadProgress
            val loadProgress = ViewBindings.findChildViewById<LinearProgressIndicator>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceLoadProgressBg
            // Some looked-up views are not passed to the binding, but they must still exist or
            // creation fails.
            ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceLoadProgressCount
            val loadProgressCount = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceLoadProgressDesc
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceLoadProgressGuideline
            ViewBindings.findChildViewById<Guideline>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceLoadProgressTip
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceLoadRoot
            val loadRoot = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceModelGuideline
            ViewBindings.findChildViewById<Guideline>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceProgress
            val progress = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceRangeSeekBar
            val rangeSeekBar = ViewBindings.findChildViewById<VideoRangeSeekBar>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceResolution
            val resolution = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceShow
            val show = ViewBindings.findChildViewById<TextureView>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceType
            val type = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.videoEditingWithSurfaceVideoType
            val videoType = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            // The layout root must be a ConstraintLayout, or this cast throws.
            return ActivityVideoEditingWithSurfaceBinding(
                view as ConstraintLayout,
                surface, hardware, loadProgress, loadProgressCount, loadRoot,
                progress, rangeSeekBar, resolution, show, type, videoType
            )
        }
        // Reached only when a lookup fails and leaves the run block early, so id still holds the
        // missing view. nullPointer throws, so the null below is never returned.
        ErrorReporter.nullPointer("Missing required view with ID: " + view.resources.getResourceName(id))
        return null
    }

    override fun readIntentExtras() {
        // 使用内部存储路径
        encodingFilePath = filesDir.absolutePath + File.separator + "encoding_with_surface.mp4"
        finishing = false
        // Both the what and tid extras default to 0 when missing.
        what = intent.getIntExtra("com.android.module.app.video.what", DEFAULT_FLAG)
        taskId = intent.getIntExtra("com.android.module.app.video.tid", DEFAULT_FLAG)
        ConvertStore.setApplicationId(this, intent.getStringExtra("com.android.module.app.benchmark.applicationId"))

        if (intent.getBooleanExtra("processModel", true)) {
            // Picks the 4K file when CodecSupport reports 4K H.264 support on this device, and the
            // 1080p file otherwise.
            videoSource = if (CodecSupport.supports4kOnDevice(this, VideoTypes.H264)) {
                VideoSource().apply {
                    type = 1
                    resolution = VideoSource.VideoResolution.V_4K.alias
                    fileName = "video_editing_h264_4k.mp4"
                    videoType = "H.264"
                }
            } else {
                VideoSource().apply {
                    type = 1
                    resolution = VideoSource.VideoResolution.V_1080P.alias
                    fileName = "video_editing_h264_1080p.mp4"
                    videoType = "H.264"
                }
            }
        } else {
            videoSource = if (CodecSupport.supports4kOnDevice(this, VideoTypes.H264)) {
                VideoSource().apply {
                    type = 1
                    resolution = VideoSource.VideoResolution.V_4K.alias
                    fileName = "video_editing_h264_4k.mp4"
                    videoType = "H.264"
                }
            } else {
                VideoSource().apply {
                    type = 1
                    resolution = VideoSource.VideoResolution.V_1080P.alias
                    fileName = "video_editing_h264_1080p.mp4"
                    videoType = "H.264"
                }
            }
        }
        // Runs after setApplicationId so the load sees the id passed in the intent.
        ConvertStore.load(taskId)
    }

    override fun setupViews() {
        binding.videoEditingWithSurfaceShow.surfaceTextureListener = this
        binding.videoEditingWithSurfaceType.text = getString(R.string.editing_resolution, videoSource.resolutionLabel())
        binding.videoEditingWithSurfaceHardware.text = "surface"
        binding.videoEditingWithSurfaceVideoType.text = getString(R.string.editing_resolution, videoSource.resolutionLabel())
        // The asset is opened through a package context for this same package.
        val assetManager = createPackageContext(packageName, 0).assets
        val assetFileDescriptor = assetManager.openFd(videoSource.assetPath())
        val rangeSeekBar = binding.videoEditingWithSurfaceRangeSeekBar
        val retriever = MediaMetadataRetriever()
        // The retriever is handed to the seek bar before setDataSource, so the bar holds it even
        // if loading fails.
        rangeSeekBar.retriever = retriever
        try {
            retriever.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.declaredLength)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // The duration is in milliseconds, so "12000" becomes 12000L. Missing metadata falls
            // back to 0, and missing width or height fall back to 480 and 800. A parse error ends
            // the block early, leaving later fields unset.
            rangeSeekBar.duration = if (!duration.isNullOrEmpty()) duration.toLong() else 0L
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            rangeSeekBar.videoWidth = if (!width.isNullOrEmpty()) width.toInt() else 480
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            rangeSeekBar.videoHeight = if (!height.isNullOrEmpty()) height.toInt() else 800
        } catch (e: Exception) {
        }
        // The retriever keeps its own reference once setDataSource returns.
        assetFileDescriptor.close()
        // setupViews registers this listener last, after the seek bar has its duration and size.
        binding.videoEditingWithSurfaceRangeSeekBar.setOnDrawChanged(TaggedListener(14, this))
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Once surfaceReleased is set, new surfaces are ignored.
        if (surfaceReleased) {
            return
        }
        if (!surfaceAvailable) {
            surfaceAvailable = true
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning true has TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * The four handler threads, suffixed 0 to 3, start when the activity object is constructed,
     * before any lifecycle call. They stop only in releaseResources.
     */
    val workerHandlers = arrayOf(
        Handler(HandlerThread("VideoEditingWithSurfaceActivity_" + 0).apply { start() }.looper),
        Handler(HandlerThread("VideoEditingWithSurfaceActivity_" + 1).apply { start() }.looper),
        Handler(HandlerThread("VideoEditingWithSurfaceActivity_" + 2).apply { start() }.looper),
        Handler(HandlerThread("VideoEditingWithSurfaceActivity_" + 3).apply { start() }.looper)
    )

    companion object {
        // Used as the default for the what and tid extras.
        const val DEFAULT_FLAG = 0
    }
}
