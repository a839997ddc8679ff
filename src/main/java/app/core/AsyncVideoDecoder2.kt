package app.core

import android.content.res.AssetFileDescriptor
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.android.module.graphics.video.model.VideoTestResult
import kotlin.math.roundToInt

/**
 * The editing screen's decoder: renders the clip's video track onto [surface] (the 720p texture
 * view) through CodecCallback2 kind 1 and tells [listener] of each frame. The encoder's end of
 * input is held back until the last frame is out.
 */
class AsyncVideoDecoder2(
    afd: AssetFileDescriptor,
    @JvmField val surface: Surface,
    @JvmField val result: VideoTestResult,
    @JvmField val listener: FrameListener
) {
    @JvmField val extractor = MediaExtractor()
    @JvmField val format: MediaFormat
    @JvmField val mMediaCodec: MediaCodec
    @JvmField val handlerThread = HandlerThread("decode-surface").apply { start() }
    @JvmField var encoder: VideoEncoder? = null
    @Volatile @JvmField var outputFormat: MediaFormat? = null
    /** 4K clips slow the decoder down more while the encoder lags behind. */
    @JvmField var sleepMode = false
    @Volatile @JvmField var inputCount = 0
    @Volatile @JvmField var inputEnded = false
    @Volatile @JvmField var outputEnded = false
    @Volatile @JvmField var released = false

    /** Latched once the last frame is out; from then on the encoder may end its input. */
    @Volatile
    var outputPending = false
        set(value) {
            field = value
            if (value) encoder?.holdEndOfStream = false
        }

    init {
        extractor.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
        val track = AsyncVideoDecoder.findVideoTrack(extractor)
        extractor.selectTrack(track)
        format = extractor.getTrackFormat(track)
        val mime = format.getString(MediaFormat.KEY_MIME)!!
        result.mimeType = mime
        result.durationUs = format.getLong(MediaFormat.KEY_DURATION)
        result.frameTotal = (result.durationUs * format.getInteger(MediaFormat.KEY_FRAME_RATE) / 1e6).roundToInt()
        result.width = format.getInteger(MediaFormat.KEY_WIDTH)
        result.height = format.getInteger(MediaFormat.KEY_HEIGHT)
        sleepMode = result.height >= 2160
        mMediaCodec = MediaCodec.createDecoderByType(mime)
    }

    /** Starts decoding, with the result's decoded count (1 while unset) counting from 0. */
    fun start() {
        result.setDecodedCount(0)
        mMediaCodec.setCallback(CodecCallback2(1.toByte(), this), Handler(handlerThread.looper))
        mMediaCodec.configure(format, surface, null, 0)
        mMediaCodec.start()
    }
}
