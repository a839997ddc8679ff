package app.core

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.android.module.graphics.video.model.VideoTestResult

/**
 * The editing screen's last step: decodes the edited file at [path] onto the texture view
 * (CodecCallback2 kind 2; DispatchTask 17 configures and starts the codec) and hands the end to
 * [listener] on the main thread.
 */
class PlaybackDecoder(
    @Suppress("UNUSED_PARAMETER") context: Context,
    path: String,
    @JvmField val result: VideoTestResult,
    @JvmField val listener: FrameListener
) {
    @JvmField val extractor = MediaExtractor()
    val mediaFormat: MediaFormat
    val mMediaCodec: MediaCodec
    val handlerThread = HandlerThread("playback").apply { start() }
    @JvmField val handler = Handler(Looper.getMainLooper())
    /** The timeout step posted ten frames before the end. */
    @JvmField val runnable: Runnable = DeferredTaskRunnable(1.toByte(), this)
    @JvmField val timing = result
    @JvmField var retries = 10
    var lastPresentationTimeUs = 0L
    var inputFrameIndex = 0
    var outputFrameIndex = 0
    @Volatile @JvmField var inputCount = 0
    @Volatile @JvmField var outputCount = 0
    @Volatile @JvmField var inputEnded = false
    @Volatile @JvmField var outputEnded = false
    @Volatile @JvmField var stopped = false
    @Volatile @JvmField var finished = false
    /** Holds the end back until the first input buffer has been queued. */
    @Volatile @JvmField var holdFinish = true
    @JvmField var startNanos = 0L
    @JvmField var outputTime = 0L
    var isReleased = false
        private set

    init {
        extractor.setDataSource(path)
        val track = AsyncVideoDecoder.findVideoTrack(extractor)
        extractor.selectTrack(track)
        mediaFormat = extractor.getTrackFormat(track)
        mMediaCodec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME)!!)
    }

    /** Ends the playback once and reports [code]. */
    fun finish(code: Int) {
        if (finished) return
        finished = true
        stopped = true
        handler.post { listener.onProgress(code) }
    }

    fun release() {
        isReleased = true
        stopped = true
        handler.removeCallbacks(runnable)
        try {
            mMediaCodec.stop()
        } catch (e: Exception) {
        }
        mMediaCodec.release()
        extractor.release()
        handlerThread.quitSafely()
    }
}
