/*
 * Drives a video playback test: a MediaPlayer plays test clips on a texture view, the player's
 * callbacks record each clip's state and frame rate, and the test then ends once with a result.
 * readIntentExtras reads the what, tid and type extras and builds one VideoSource per codec, VP9
 * first and then AV1, choosing each clip by what the device's codec supports. setupViews hands the
 * activity to the texture view, and every player callback works on sources[sourceIndex] and posts
 * an ActivityRunnable through refreshOnUiThread. finishTest is guarded by finishing: with what ==
 * 0 it opens VideoDecodeTestActivity, otherwise it stores the fps through ConvertStore, and then
 * it releases the player and finishes.
 */
package com.android.module.graphics.video

import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.core.ActivityRunnable
import app.core.CodecSupport
import app.core.ConvertStore
import app.core.ErrorReporter
import app.core.ResumeTask
import app.core.VideoHost
import app.media.VideoCts as VideoPreset
import com.android.module.graphics.video.databinding.ActivityVideoCtsBinding
import com.android.module.graphics.video.model.VideoSource
import com.android.module.graphics.video.model.VideoSource.VideoResolution
import com.android.module.graphics.video.model.VideoTypes
import com.android.module.graphics.video.widget.VideoTextureView
import com.obmedor.benchmark.full.lite.R
import com.module.theme.base.BaseActivity

/**
 * One object receives every MediaPlayer callback, and each callback indexes sources with
 * sourceIndex, so readIntentExtras must fill sources before playback produces any callback.
 */
class VideoCTSTestActivity : BaseActivity<ActivityVideoCtsBinding>(), VideoHost,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener {

    /**
     * Holds two items after readIntentExtras: index 0 is the VP9 clip and index 1 is the AV1 clip.
     * releasePlayer empties it.
     */
    val sources = ArrayList<VideoSource>()
    /**
     * The position in sources that every player callback reads and updates as the current clip.
     */
    var sourceIndex = 0
    /**
     * Read from the intent. In finishTest, 0 opens the decode test and any other value stores the
     * fps result instead.
     */
    var what = 0
    /**
     * Key passed to ConvertStore.load in readIntentExtras and to ConvertStore.release in
     * onDestroy.
     */
    var tid = 0
    var type = 0
    /**
     * Set when a player error marks the clip NOT_SUPPORT. onCompletion then returns early, so no
     * fps is computed for that clip.
     */
    var finished = false

    /** Guards finishTest() against running more than once */
    @Volatile
    var finishing: Boolean = false

    /** Number of video track lagging reports */
    var stallCount = 0

    /** Whether the player was already set up again after the media server died */
    var retried: Boolean = false

    /** FPS handed to finishTest(), -1 while there is none */
    var fps = -1F

    /**
     * Runs on the main looper and carries the ResumeTask posted in onPrepared. releasePlayer
     * removes every pending callback, so a delayed task cannot fire after the player is released.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun isNotMainActivity(): Boolean {
        return false
    }

    override fun isMainActivity(): Boolean {
        return true
    }

    /**
     * Only cleared in releasePlayer; nothing else in this class reads or writes it.
     */
    val sourceCache =
        HashMap<Any, Any>()

    /**
     * Releases the ConvertStore data for tid before the base class tears down, then ends the
     * process with System.exit and ignores any Throwable it throws.
     */
    override fun onDestroy() {
        this.finishing = false
        ConvertStore.release(tid)
        super.onDestroy()
        try {
            System.exit(0)
        } catch (error: Throwable) {
            // ignored
        }
    }

    // Release the player resources
    fun releasePlayer() {
        try {
            this.sources.clear()
            this.sourceCache.clear()
            // Cancels a pending ResumeTask before the player it would act on is reset and
            // released.
            this.handler.removeCallbacksAndMessages(null)
            // Clears the view's frame counters, with lastPosition set to -1, so a later run on the
            // same view starts counting from zero.
            this.binding.videoCTSTestShow.apply {
                mediaPlayer?.reset()
                playFrames = 0
                currentFPS = 0f
                lastSecond = 0
                frameAtLastSecond = 0
                lastPosition = -1
                mediaPlayer?.let {
                    if (it.isPlaying) {
                        it.stop()
                    }
                }
                mediaPlayer?.reset()
                playFrames = 0
                currentFPS = 0f
                lastSecond = 0
                frameAtLastSecond = 0
                lastPosition = -1
                // Frees the player's native resources. The field is set to null so later
                // mediaPlayer?. calls are skipped.
                mediaPlayer?.release()
                mediaPlayer = null

            }
            // Any Throwable raised during the cleanup above lands in the catch and is ignored.
            System.gc()
        } catch (error: Throwable) {
            // ignored
        }
    }

    /**
     * Ends the test once: starts the decode test or stores the fps result,
     * then releases the player and finishes the activity.
     * @param fps finished fps
     */
    fun finishTest(fps: Float) {
        // Guard set on the first call. Later calls, such as onStop after a result was stored,
        // return without doing anything.
        if (this.finishing) { // we finished the test
            return
        }
        this.finishing = true // set finish test to true
        // -1 is the "no result" value. For example, onStop calls finishTest(-1F), which takes the
        // else branch and only releases and finishes.
        if (fps > -1F) {
            this.fps = fps
            // go to the next test page directly
            if (this.what == 0) {
                // go to the next decode activity
                val mime = VideoTypes.H264.typeName
                // Passes what and type on, and sets the MIME type to H264 for the decode test.
                val intent = Intent(this, VideoDecodeTestActivity::class.java).apply {
                    putExtra("processModel", true)
                    putExtra("com.android.module.app.video.what", this@VideoCTSTestActivity.what)
                    putExtra("com.android.module.app.video.type", this@VideoCTSTestActivity.type)
                    putExtra("com.android.module.app.video.MimeType", mime)
                }
                startActivity(intent)
            } else {
                // Prepares slot 50 before the writes below use the same slot number.
                ConvertStore.prepare(this@VideoCTSTestActivity, 50)
                if (fps >= 0) {
                    try {
                        // The fps is written as its decimal text in UTF-8; for example, 59.5F
                        // becomes the bytes of "59.5".
                        val fpsText = fps.toString().toByteArray(charset = Charsets.UTF_8)
                        ConvertStore.writeBytes(
                            this@VideoCTSTestActivity, 50, fpsText
                        )
                        // The same bytes are also written to global slot 150.
                        ConvertStore.writeGlobalBytes(
                            150, fpsText
                        )
                    } catch (exc: Exception) {
                        // ignored
                    }
                    // Written after the try, so the marker gets 0 even when a write above threw
                    // and the exception was swallowed.
                    ConvertStore.writeMarker(
                        applicationContext, ".video_cts", 0
                    )
                }
                if (fps == -1F) {
                    ConvertStore.writeMarker(
                        applicationContext, ".video_cts", 1
                    )
                }
            }
            releasePlayer() // release player objects
            finish()
        } else {
            releasePlayer() // release player objects
            finish()
        }
    }

    // MediaPlayer.OnVideoSizeChangedListener
    override fun onVideoSizeChanged(mediaPlayer: MediaPlayer?, width: Int, height: Int) {
        // MediaPlayer reports a size of 0 x 0 when there is no video or its size is not yet known.
        // Only that exact case marks the clip NO_VIDEO.
        if (width == 0 && height == 0) {
            this.sources[this.sourceIndex].playState = VideoSource.PlayState.NO_VIDEO.ordinal
        }
    }

    // MediaPlayer.onBufferingUpdateListener
    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
    }

    // MediaPlayer.OnCompletionListener
    override fun onCompletion(mp: MediaPlayer?) {
        if (this.finished) {
            return  // we skip if finished is set
        }
        // Stores the frame count and frame rate that the texture view measured for the clip that
        // just ended.
        val item = this.sources[this.sourceIndex]
        item.playFrames = this.binding.videoCTSTestShow.playFrames
        // playDuration / playFrames gives the time per frame, and 1000 divided by it gives the
        // rate. For example, 10000 and 600 give 16.67, and 1000 / 16.67 is 60. With zero frames
        // the rate comes out as 0, or as NaN if the duration is also 0.
        item.fps = 1000F / (this.binding.videoCTSTestShow.playDuration.toFloat() / this.binding.videoCTSTestShow.playFrames.toFloat())
        refreshOnUiThread(this)
    }

    // MediaPlayer.OnInfoListener
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // These three codes, and MEDIA_INFO_UNKNOWN with extra 902 below, mark the current clip
        // NO_VIDEO. A later AUDIO_NOT_PLAYING report overwrites this with NO_AUDIO.
        if (what == 860 || what == 951 || what == 973) {
            this.sources[this.sourceIndex].playState = VideoSource.PlayState.NO_VIDEO.ordinal
        }
        when (what) {
            MediaPlayer.MEDIA_INFO_UNKNOWN -> {
                if (extra == 902) {
                    this.sources[this.sourceIndex].playState = VideoSource.PlayState.NO_VIDEO.ordinal
                }
            }

            MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING -> {
                // Counts lagging reports across the whole run, never per clip. The 11th report and
                // every one after it each post a refresh.
                this.stallCount++
                if (this.stallCount > 10) {
                    refreshOnUiThread(this)
                }
            }

            MediaPlayer.MEDIA_INFO_AUDIO_NOT_PLAYING -> {
                this.sources[this.sourceIndex].playState = VideoSource.PlayState.NO_AUDIO.ordinal
            }
        }
        // Returning false tells MediaPlayer the info was not handled.
        return false
    }

    // MediaPlayer.OnPreparedListener
    override fun onPrepared(mp: MediaPlayer?) {
        // Playback is not started here. ResumeTask gets the prepared item and runs 15000 ms later
        // on the main handler.
        val item = this.sources[this.sourceIndex]
        item.prepared = true
        val task = ResumeTask(this, item)
        // run the resume task 15 seconds after the player is prepared
        @Suppress("MagicNumber") this.handler.postDelayed(task, 15000)
    }

    // MediaPlayer.OnErrorListener
    override fun onError(mp: MediaPlayer?, error: Int, extra: Int): Boolean {
        when (error) {
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED,
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> {
                this.finished = true
                this.sources[this.sourceIndex].playState = VideoSource.PlayState.NOT_SUPPORT.ordinal
                refreshOnUiThread(this@VideoCTSTestActivity)
                // Returning false makes MediaPlayer call onCompletion, which then returns early
                // because finished is already set.
                return false // return false directly
            }

            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> {
                // The first server death only sets retried and rebuilds through setupViews. A
                // second death marks the clip NOT_SUPPORT and clears retried, so a later death is
                // again retried once.
                if (this.retried) {
                    this.finished = true
                    this.sources[this.sourceIndex].playState = VideoSource.PlayState.NOT_SUPPORT.ordinal
                    retried = false
                } else {
                    retried = true
                }
                this.setupViews()
                refreshOnUiThread(this@VideoCTSTestActivity)
            }

            else -> {
                this.finished = true
                this.sources[this.sourceIndex].playState = VideoSource.PlayState.NOT_SUPPORT.ordinal
                refreshOnUiThread(this@VideoCTSTestActivity)
            }
        }
        return false
    }

    override fun onPause() {
        // The screen is kept on only between onResume and onPause.
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
    }

    override fun onResume() {
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onResume()
    }

    override fun onStop() {
        // With no fps recorded, stopping ends the test with -1. Otherwise fps is reset to -1, so
        // the next stop ends the test.
        if (this.fps < 0F) {
            finishTest(-1F)
        } else {
            this.fps = -1F
        }
        super.onStop()
    }

    override fun hasInsetsListener(): Boolean {
        return false
    }

    // Bind the layout's views, reporting the first one that is missing
    override fun createBinding(): ActivityVideoCtsBinding? {
        // id always holds the view currently being looked up, in the order FPS, Progress,
        // Resolution, Show, so the report names the first view that is missing.
        val view = layoutInflater.inflate(R.layout.activity_video_cts, null, false)
        var id = R.id.videoCTSTestFPS
        val fpsView = ViewBindings.findChildViewById<TextView>(view, R.id.videoCTSTestFPS)
        if (fpsView != null) {
            id = R.id.videoCTSTestProgress
            val progressView = ViewBindings.findChildViewById<TextView>(view, R.id.videoCTSTestProgress)
            if (progressView != null) {
                id = R.id.videoCTSTestResolution
                val resolutionView = ViewBindings.findChildViewById<TextView>(view, R.id.videoCTSTestResolution)
                if (resolutionView != null) {
                    id = R.id.videoCTSTestShow
                    val showView = ViewBindings.findChildViewById<VideoTextureView>(view, R.id.videoCTSTestShow)
                    if (showView != null) {
                        // The cast requires the layout's root to be a ConstraintLayout.
                        return ActivityVideoCtsBinding(
                            view as ConstraintLayout, fpsView, progressView, resolutionView, showView
                        )
                    }
                }
            }
        }
        // After the report the binding is null, and no view is bound.
        ErrorReporter.nullPointer("Missing required view with ID: " + view.resources.getResourceName(id))
        return null
    }

    override fun readIntentExtras() {
        // Clears the once-only guard so that a fresh intent can finish the test again.
        this.finishing = false
        this.what = intent.getIntExtra(
            "com.android.module.app.video.what", 0
        )
        this.tid = intent.getIntExtra(
            "com.android.module.app.video.tid", 0
        )
        this.type = intent.getIntExtra(
            "com.android.module.app.video.type", 0
        )
        // set the application id from intent
        ConvertStore.setApplicationId(
            this, intent.getStringExtra("com.android.module.app.benchmark.applicationId")
        )
        // build one source per codec: VP9 first, then AV1
        for (i in 0 until 2) {
            val file: String
            val resolution: String
            val mime: String
            when (i) {
                0 -> {
                    @Suppress("VariableNaming")
                    val is60 = CodecSupport.supportsFps(VideoTypes.VP9, 60.0)
                    mime = "VP9"
                    when {
                        is60 -> {
                            resolution = VideoResolution.V_4K.alias
                            file = "video_cts_vp9_4k.webm"
                        }

                        CodecSupport.supportsFps(VideoTypes.VP9, 30.0) -> {
                            resolution = VideoResolution.V_4K.alias
                            file = "video_cts_vp9_4k_30.webm"
                        }

                        CodecSupport.supportsQhd(VideoTypes.VP9) -> {
                            resolution = VideoResolution.V_2K.alias
                            file = "video_cts_vp9_2k.webm"
                        }

                        else -> {
                            resolution = VideoResolution.V_1080P.alias
                            file = "video_cts_vp9_1080p.webm"
                        }
                    }
                }

                1 -> {
                    @Suppress("VariableNaming")
                    val is60 = CodecSupport.supportsFps(VideoTypes.AV1, 60.0)
                    mime = "AV1"
                    when {
                        is60 -> {
                            resolution = VideoResolution.V_4K.alias
                            file = "video_cts_av1_4k.mp4"
                        }

                        CodecSupport.supportsFps(VideoTypes.AV1, 30.0) -> {
                            resolution = VideoResolution.V_4K.alias
                            file = "video_cts_av1_4k_30.mp4"
                        }

                        CodecSupport.supportsQhd(VideoTypes.AV1) -> {
                            resolution = VideoResolution.V_2K.alias
                            file = "video_cts_av1_2k.mp4"
                        }

                        else -> {
                            resolution = VideoResolution.V_1080P.alias
                            file = "video_cts_av1_1080p.mp4"
                        }
                    }
                }

                else -> {
                    mime = ""
                    file = mime
                    resolution = mime
                }
            }
            val item = VideoSource()
            item.type = i
            item.resolution = resolution
            item.fileName = file
            item.videoType = mime
            this.sources.add(item)
        }
        // Loaded after both sources exist, using the tid read above.
        ConvertStore.load(this.tid)
    }

    override fun setupViews() {
        // Passes this activity to the texture view as its host.
        binding.videoCTSTestShow.setSurfaceTextureAvailable(this)
        // While this activity is shown, the volume keys adjust the music stream.
        @Suppress("deprecation") this.volumeControlStream =
            AudioManager.STREAM_MUSIC
    }

    /**
     * Each resolution has four presets whose second argument is 50, 24, 20 and 1. Third arguments
     * written as products are computed when the list is built; for example, 1.5f * 4800f gives
     * 7200f.
     */
    companion object {
        /** Presets per resolution */
        val presets = arrayListOf(
            VideoPreset(VideoResolution.V_4K.alias, 50F, 9000f),
            VideoPreset(VideoResolution.V_4K.alias, 24F, 1.5f * 4800f),
            VideoPreset(VideoResolution.V_4K.alias, 20F, 1.5f * 3600f),
            VideoPreset(VideoResolution.V_4K.alias, 1F, 1.5f * 600f),
            VideoPreset(VideoResolution.V_2K.alias, 50F, 6400f),
            VideoPreset(VideoResolution.V_2K.alias, 24F, 5120f),
            VideoPreset(VideoResolution.V_2K.alias, 20F, 1.5f * 2560f),
            VideoPreset(VideoResolution.V_2K.alias, 1F, 640f),
            VideoPreset(VideoResolution.V_1080P.alias, 50F, 4500f),
            VideoPreset(VideoResolution.V_1080P.alias, 24F, 1.5f * 2400f),
            VideoPreset(VideoResolution.V_1080P.alias, 20F, 1.5f * 1800f),
            VideoPreset(VideoResolution.V_1080P.alias, 1F, 1.5f * 300f),
        )

        /** Runs an ActivityRunnable for the activity on the UI thread */
        fun refreshOnUiThread(
            activity: VideoCTSTestActivity
        ) {
            // Each call posts a new runnable. When the call comes from the main thread,
            // runOnUiThread runs it at once instead of queuing it.
            activity.runOnUiThread(
                ActivityRunnable(activity, false, 0.toByte())
            )
        }
    }
}
