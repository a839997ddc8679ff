/*
 * Runs one video decode benchmark pass for H.264 or H.265 and hands its score on. readIntentExtras
 * picks the codec, checks hardware decode support and chooses a 4K or 1080p asset. setupViews
 * registers this activity as the TextureView listener, so decoding starts only once the surface
 * exists. saveResultAndFinish takes the score (the software path passes 30, onStop passes -1) and
 * acts at most once per instance. It either chains to the next step of the full run, stores the
 * score, or aborts and stops unfinished decode stages.
 */
package com.android.module.graphics.video

import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import android.view.WindowManager
import app.core.CodecSupport
import app.core.ConvertStore
import app.core.LazyInitializer
import app.core.ParallelDecodeStage
import app.core.ResultCallback
import app.core.VideoCapabilityChecker
import com.android.module.graphics.video.databinding.ActivityVideoDecodeBinding
import com.android.module.graphics.video.model.VideoSource
import com.android.module.graphics.video.model.VideoTestResult
import com.android.module.graphics.video.model.VideoTypes
import com.obmedor.benchmark.full.lite.R
import com.module.theme.base.BaseActivity
import kotlin.concurrent.thread

class VideoDecodeTestActivity :
    BaseActivity<ActivityVideoDecodeBinding>(), TextureView.SurfaceTextureListener {
    companion object {
        /**
         * Default for every int extra, so a missing extra reads as 0; testWhat 0 selects the full
         * chained run.
         */
        const val INITIAL_VALUE: Int = 0
    }

    lateinit var videoSource: VideoSource
    /**
     * Guards against starting a second decode if onSurfaceTextureAvailable fires again for this
     * instance.
     */
    @Volatile private var textureInitialized: Boolean = false
    private var decodeStarted: Boolean = false
    private var taskId: Int = 0
    private var videoType: Int = 0
    private var hardwareSupported: Boolean = false
    private var testWhat: Int = 0
    /**
     * Every codec check compares against the H.265 or H.264 typeName, so any value other than
     * H.265's is handled as H.264.
     */
    var mimeType: String = VideoTypes.H264.typeName
    /**
     * True runs the decode inside this activity; false hands the work to a LazyInitializer on a
     * background thread.
     */
    private var processModel: Boolean = true
    /**
     * -1 means no score yet; onStop relies on this to tell an interrupted run from a finished one.
     */
    private var benchmarkScore = -1f
    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var testRunning = false
    private var decodeTask: ParallelDecodeStage? = null
    private var backupTask: ParallelDecodeStage? = null

    override fun isMainActivity(): Boolean = true
    override fun isNotMainActivity(): Boolean = false
    override fun hasInsetsListener(): Boolean = false

    override fun createBinding(): ActivityVideoDecodeBinding {
        return ActivityVideoDecodeBinding.bind(layoutInflater.inflate(R.layout.activity_video_decode, null, false))
    }

    override fun readIntentExtras() {
        this.testRunning = false
        this.testWhat = intent.getIntExtra("com.android.module.app.video.what", INITIAL_VALUE)
        this.taskId = intent.getIntExtra("com.android.module.app.video.tid", INITIAL_VALUE)
        this.videoType = intent.getIntExtra("com.android.module.app.video.type", INITIAL_VALUE)
        // Also covers an extra that is present but null.
        this.mimeType = intent.getStringExtra("com.android.module.app.video.MimeType") ?: VideoTypes.H264.typeName
        ConvertStore.setApplicationId(this, intent.getStringExtra("com.android.module.app.benchmark.applicationId"))
        this.processModel = intent.getBooleanExtra("processModel", true)

        // 检测硬件支持
        if (mimeType == VideoTypes.H265.typeName) {
            // Hardware support decides between a real decode and the fixed software score in
            // onSurfaceTextureAvailable.
            hardwareSupported = CodecSupport.isHardwareDecodeSupported(VideoTypes.H265)
            // 根据不同的分辨率，设置不同的视频源
            videoSource = if (CodecSupport.supportsFps(VideoTypes.H265, 0.0)) {
                VideoSource().apply {
                    type = 1
                    resolution = VideoSource.VideoResolution.V_4K.alias
                    fileName = "video_decode_h265_4k.mp4"
                    videoType = "H.265"                   // 视频编码格式
                }
            } else {
                VideoSource().apply {
                    type = 1
                    resolution = VideoSource.VideoResolution.V_1080P.alias
                    fileName = "video_decode_h265_1080p.mp4"
                    videoType = "H.265"                   // 视频编码格式
                }
            }
        } else {
            hardwareSupported = CodecSupport.isHardwareDecodeSupported(VideoTypes.H264)
            // 根据不同的分辨率，设置不同的视频源
            videoSource = if (CodecSupport.supportsFps(VideoTypes.H264, 0.0)) {
                VideoSource().apply {
                    type = 1
                    resolution = VideoSource.VideoResolution.V_4K.alias
                    fileName = "video_decode_h264_4k.mp4"
                    videoType = "H.264"                   // 视频编码格式
                }
            } else {
                VideoSource().apply {
                    type = 1
                    resolution = VideoSource.VideoResolution.V_1080P.alias
                    fileName = "video_decode_h264_1080p.mp4"
                    videoType = "H.264"                   // 视频编码格式
                }
            }
        }
        // Paired with ConvertStore.release for the same taskId in onDestroy.
        ConvertStore.load(taskId)
    }

    override fun setupViews() {
        binding.videoPlayerView.setSurfaceTextureListener(this)
        // Shows the resolution alias of the clip chosen in readIntentExtras.
        val tip = getString(
                R.string.decoding_resolution,
                videoSource.resolution
            )
        binding.videoLoadProgressVideoType.text = tip

        if (mimeType == VideoTypes.H265.typeName) {
            binding.videoLoadRoot.setBackgroundResource(R.mipmap.bg_video_h265_loading)
        } else {
            binding.videoLoadRoot.setBackgroundResource(R.mipmap.bg_video_h264_loading)
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        if (textureInitialized) return
        textureInitialized = true

        if (processModel) {
            // 检查硬件能力
            if (hardwareSupported) {
                val videoResult = VideoTestResult()
                videoResult.mimeType = mimeType
                // 打开视频文件
                val context: android.content.Context = createPackageContext(packageName, 0)
                val afd = context.assets.openFd(videoSource.fileName)

                // The stage and its callback share the same videoResult; keeping the stage in
                // decodeTask lets the abort paths stop it.
                decodeTask = ParallelDecodeStage(this, afd, "", videoResult, false, ResultCallback(this, videoResult, 1))
                decodeTask!!.start()
            } else {
                // 软件解码器分数
                VideoCapabilityChecker.recordSoftwareDecode(this, mimeType, 1920 * 1080, 30f)
                saveResultAndFinish(30f)
            }
        } else {
            // Nothing is assigned to decodeTask on this path, so the stop calls elsewhere do
            // nothing for it.
            thread(block = LazyInitializer(23, this))
        }
    }

    fun saveResultAndFinish(score: Float) {
        // Only the first call acts, so a late result after an abort, or the reverse, is ignored.
        if (testRunning) return
        testRunning = true

        // Any score above -1 counts as a result; -1 or below takes the abort branch at the end.
        if (score > -1f) {
            benchmarkScore = score
            // Full run example: an H.264 score of 30 launches this activity again for H.265, and
            // the H.265 score then launches VideoConvertActivity.
            if (testWhat == 0) {
                // 完整测试流程：H.264 → H.265 → 转码
                if (mimeType == VideoTypes.H264.typeName) {
                    // The new instance gets the same testWhat and type, processModel true and the
                    // H.265 mime type; the score itself is not passed on.
                    val intent: Intent = Intent(this, VideoDecodeTestActivity::class.java)
                    intent.putExtra("processModel", true)
                    intent.putExtra("com.android.module.app.video.what", testWhat)
                    intent.putExtra("com.android.module.app.video.type", videoType)
                    intent.putExtra("com.android.module.app.video.MimeType", VideoTypes.H265.typeName)

                    this.startActivity(intent)
                } else {
                    val intent: Intent = Intent(this, VideoConvertActivity::class.java)
                    intent.putExtra("processModel", true)
                    intent.putExtra("com.android.module.app.video.what", testWhat)
                    intent.putExtra("com.android.module.app.video.type", videoType)

                    this.startActivity(intent)
                }
                // Finishing after startActivity takes this instance off the back stack and lets
                // its onDestroy clean up.
                finish()
            } else {
                if (mimeType == VideoTypes.H264.typeName) {
                    // A score such as 30f is stored as the text "30.0"; a score between -1 and 0
                    // writes nothing but still finishes.
                    if (score >= 0) {
                        try {
                            ConvertStore.writeBytes(this, 51, score.toString().toByteArray())
                            ConvertStore.writeGlobalBytes(151, score.toString().toByteArray())
                        } catch (e: Exception) {
                            // 保存失败时忽略
                        }
                        // Runs even when the writes above threw, since their failure is swallowed.
                        ConvertStore.prepare(this, 51)
                        ConvertStore.writeMarker(applicationContext, ".video_h264_decode", 0)
                    }
                    if (score == -1f) {
                        ConvertStore.writeMarker(applicationContext, ".video_h264_decode", 1)
                    }
                } else {
                    if (score >= 0) {
                        try {
                            // H.265 results go to their own slots and marker, mirroring the H.264
                            // branch.
                            ConvertStore.writeBytes(this, 52, score.toString().toByteArray())
                            ConvertStore.writeGlobalBytes(152, score.toString().toByteArray())
                        } catch (e: Exception) {
                            // 保存失败时忽略
                        }
                        ConvertStore.prepare(this, 52)
                        ConvertStore.writeMarker(applicationContext, ".video_h265_decode", 0)
                    }
                    if (score == -1f) {
                        ConvertStore.writeMarker(applicationContext, ".video_h265_decode", 1)
                    }
                }
                finish()
            }
        } else {
            // Abort: stops decode stages that have not finished before closing the screen.
            if (decodeTask?.finished == false) decodeTask?.stop()
            if (backupTask?.finished == false) backupTask?.stop()
            finish()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    /** Returning true has TextureView release the SurfaceTexture itself. */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return true
    }
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    // 生命周期管理
    override fun onResume() {
        // Keeps the screen on only while this activity is in the foreground.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onResume()
    }

    override fun onPause() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
    }

    override fun onStop() {
        // Leaving the screen before a score arrives aborts the run through the -1 path.
        if (benchmarkScore < 0) {
            saveResultAndFinish(-1f)
        } else {
            // A score was already handled and finish requested, so only the marker is reset here.
            benchmarkScore = -1f
        }
        super.onStop()
    }

    override fun onDestroy() {
        testRunning = false
        // Stops unfinished stages again in case no abort ran, then releases the taskId loaded in
        // readIntentExtras.
        if (decodeTask?.finished == false) decodeTask?.stop()
        if (backupTask?.finished == false) backupTask?.stop()
        System.gc()
        ConvertStore.release(taskId)
        super.onDestroy()
        // For the H.265 instance the whole process ends after super.onDestroy; an H.264 instance
        // leaves it running.
        if (mimeType == VideoTypes.H265.typeName) {
            try {
                System.exit(0)
            } catch (e: Throwable) {
                // 退出进程失败时忽略
            }
        }
    }
}
