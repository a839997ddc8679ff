/*
 * Moves frames from the decoder's extractor to the encoder's pending queue, sharing the decoder's
 * ended and released flags, which stop both callbacks. Each input buffer gets one sample until the
 * extractor has none left, then an end-of-stream buffer. Each non-empty output is copied into a
 * Frame, counted and reported.
 */
package app.core

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.SystemClock

/**
 * The convert screen's decoder callback: feeds [decoder] from its extractor and queues each decoded
 * frame for [encoder].
 */
class CodecCallback(
    private val decoder: AsyncVideoDecoder,
    private val encoder: AsyncVideoEncoder
) : MediaCodec.Callback() {

    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        if (decoder.inputEnded || decoder.released) return
        val buf = codec.getInputBuffer(index)
        // A null input buffer becomes size -1, so it ends the stream as an exhausted extractor
        // does.
        val size = buf?.let { decoder.extractor.readSampleData(it, 0) } ?: -1
        if (decoder.result.startTime == 0L) decoder.result.setDecodeStartNanos(SystemClock.elapsedRealtimeNanos())
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            decoder.inputEnded = true
        } else {
            codec.queueInputBuffer(index, 0, size, decoder.extractor.sampleTime, 0)
            decoder.extractor.advance()
        }
    }

    override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
        if (decoder.outputEnded || decoder.released) return
        if (info.size > 0) {
            val data = ByteArray(info.size)
            // The bytes are copied out before the buffer is released below, after which the codec
            // may reuse it.
            codec.getOutputBuffer(index)?.get(data)
            encoder.pendingQueue.add(AsyncVideoEncoder.Frame(data, info.presentationTimeUs))
            decoder.frameIndex++
            decoder.result.setDecodedCount(decoder.frameIndex)
        }
        codec.releaseOutputBuffer(index, false)
        // Progress is reported after the release, with no bitmap.
        if (info.size > 0) decoder.listener.onFrameDecoded(null, decoder.frameIndex, decoder.result.totalFrames())
        // An empty end-of-stream buffer still sets outputEnded.
        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) decoder.outputEnded = true
    }

    override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
        decoder.listener.onError(e)
    }

    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {}
}
