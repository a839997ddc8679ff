package app.core

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import app.media.OutputBuffer
import com.android.module.graphics.video.model.VideoTestResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

/**
 * Decodes the video track of an asset ([afd]) or of a file ([filePath]) with an asynchronous
 * MediaCodec driven by [CodecCallback2] kind 0. With [useSync] every output frame goes through
 * [VideoFrameProcessor]; otherwise only the result's checked frames do. The stage ends once through
 * [finish], which hands its code to [listener] on the main thread.
 */
class ParallelDecodeStage(
    @JvmField val context: Context,
    private val afd: AssetFileDescriptor?,
    @JvmField val filePath: String,
    @JvmField val result: VideoTestResult,
    @JvmField val useSync: Boolean,
    @JvmField val listener: FrameListener
) {
    @JvmField val extractor = MediaExtractor()
    @JvmField val outputQueue = LinkedBlockingQueue<OutputBuffer>()
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val handler = Handler(Looper.getMainLooper())
    /** The timeout step that CodecCallback2 and VideoFrameProcessor post near the last frame. */
    @JvmField val runnable: Runnable = DeferredTaskRunnable(0.toByte(), this)
    @JvmField val timing = result
    @JvmField var retries = 10
    private val thread = HandlerThread("decode").apply { start() }
    private var codec: MediaCodec? = null

    @Volatile @JvmField var inputCount = 0
    @Volatile @JvmField var outputCount = 0
    @Volatile @JvmField var inputEnded = false
    @Volatile @JvmField var outputEnded = false
    @Volatile @JvmField var stopped = false
    @Volatile @JvmField var finished = false
    @JvmField var startNanos = 0L
    @JvmField var outputTime = 0L

    fun start() {
        try {
            if (afd != null) extractor.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            else extractor.setDataSource(filePath)
            val track = AsyncVideoDecoder.findVideoTrack(extractor)
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            if (result.frameTotal < 2 && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                result.frameTotal = (format.getLong(MediaFormat.KEY_DURATION) * format.getInteger(MediaFormat.KEY_FRAME_RATE) / 1_000_000L).toInt()
            }
            result.testVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH)
            result.testVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT)
            result.setDecodeStartNanos(SystemClock.elapsedRealtimeNanos())
            val decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec = decoder
            decoder.setCallback(CodecCallback2(0.toByte(), this), Handler(thread.looper))
            decoder.configure(format, null, null, 0)
            decoder.start()
        } catch (e: Exception) {
            listener.onError(e)
        }
    }

    /** Ends the stage once: releases the decoder and hands [code] to the listener. */
    fun finish(code: Int) {
        if (finished) return
        finished = true
        if (result.testDuration == Long.MAX_VALUE && startNanos > 0) {
            result.setDecodeDurationNanos(SystemClock.elapsedRealtimeNanos() - startNanos)
        }
        release()
        handler.post { listener.onProgress(code) }
    }

    /** Stops decoding; nothing is reported. */
    fun stop() {
        finished = true
        release()
    }

    fun release() {
        stopped = true
        handler.removeCallbacks(runnable)
        executor.shutdown()
        try {
            codec?.stop()
        } catch (e: Exception) {
        }
        codec?.release()
        codec = null
        extractor.release()
        thread.quitSafely()
    }

    companion object {
        /** Cleared by the first input buffer; finish(-1) waits while it is set. */
        @JvmField
        @Volatile
        var pendingFlush = false
    }
}
