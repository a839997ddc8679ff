package app.core

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import com.android.module.graphics.video.model.VideoTestResult
import java.io.File
import java.util.concurrent.LinkedBlockingQueue

/**
 * The convert screen's H.264 encoder: decoded frames queued in [pendingQueue] are encoded by an
 * asynchronous MediaCodec (CodecCallback2 kind 3) and muxed into the MP4 file at [path]. The codec
 * is configured and started by the screen's listener once the first frame is decoded.
 */
class AsyncVideoEncoder(
    path: String,
    width: Int,
    height: Int,
    @JvmField val result: VideoTestResult,
    @JvmField val listener: VideoTestListener
) {
    /** One decoded frame waiting for the encoder. */
    class Frame(@JvmField val data: ByteArray, @JvmField val timeUs: Long)

    @JvmField val pendingQueue = LinkedBlockingQueue<Frame>()
    @JvmField val format: MediaFormat = MediaFormat.createVideoFormat("video/avc", width, height)
    @JvmField val handlerThread = HandlerThread("encode").apply { start() }
    @JvmField val handler = Handler(Looper.getMainLooper())
    /** The timeout step posted ten frames before the end. */
    @JvmField val progressRunnable: Runnable = DeferredTaskRunnable(2.toByte(), this)
    @JvmField val timing = result
    @JvmField var retries = 10
    lateinit var muxer: MediaMuxer
    lateinit var codec: MediaCodec
    /** Slows the input down when the queue runs low (set for devices with little memory). */
    @JvmField var throttle = result.speedLevel() < 6L

    @Volatile @JvmField var inputCount = 0
    @Volatile @JvmField var inputEnded = false
    @Volatile @JvmField var outputEnded = false
    @Volatile @JvmField var released = false
    @Volatile @JvmField var finished = false
    @Volatile @JvmField var failed = false
    @JvmField var muxerStarted = false
    @JvmField var trackIndex = 0

    /** Setup errors go to the listener rather than being thrown. */
    init {
        try {
            File(path).delete()
            muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            codec = MediaCodec.createEncoderByType("video/avc")
        } catch (e: Exception) {
            listener.onError(e)
        }
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecSupport.getAvcVendorCode())
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
    }

    /**
     * Ends the encode once: after the current callback, records the time since decoding began,
     * closes the codec and the file and reports [code].
     */
    fun finish(code: Int) {
        if (finished) return
        finished = true
        Handler(handlerThread.looper).post {
            result.setDecodeDurationNanos(SystemClock.elapsedRealtimeNanos() - result.startTimeNanos())
            release()
            listener.onProgress(code)
        }
    }

    fun release() {
        if (released) return
        released = true
        handler.removeCallbacks(progressRunnable)
        try {
            codec.stop()
        } catch (e: Exception) {
        }
        try {
            codec.release()
            if (muxerStarted) muxer.stop()
            muxer.release()
        } catch (e: Exception) {
        }
        handlerThread.quitSafely()
    }
}
