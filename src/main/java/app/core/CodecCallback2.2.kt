/*
 * Kinds of CodecCallback2 that stay out of the build: 1 AsyncVideoDecoder2, 2 AudioDecoder and any
 * other value VideoEncoder, the editing screen's pipeline, which go back with that screen.
 */
package app.core

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.SystemClock
import java.util.concurrent.TimeUnit
import kotlin.math.max

class CodecCallback2Pending {
    // onInputBufferAvailable
            1 -> {
                val dec = target as AsyncVideoDecoder2
                dec.inputCount++
                if (dec.inputEnded || dec.released || index < 0) return
                val buf = codec.getInputBuffer(index)
                val size = buf?.let { dec.extractor.readSampleData(it, 0) } ?: -1
                if (dec.inputCount == 1) {
                    dec.outputPending = false
                    dec.result.setDecodeStartNanos(SystemClock.elapsedRealtimeNanos())
                }
                if (size < 0) {
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    dec.inputEnded = true
                } else {
                    codec.queueInputBuffer(index, 0, size, dec.extractor.sampleTime, 0)
                    dec.extractor.advance()
                }
                buf?.clear()
            }

    // onInputBufferAvailable
            2 -> {
                val dec = target as AudioDecoder
                dec.inputCount++
                if (dec.inputEnded || dec.stopped || index < 0) return
                val buf = codec.getInputBuffer(index)
                val size = buf?.let { dec.extractor.readSampleData(it, 0) } ?: -1
                if (dec.inputCount == 1) {
                    dec.startNanos = SystemClock.elapsedRealtimeNanos()
                    dec.flag = false
                }
                if (size < 0) {
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    dec.inputEnded = true
                } else {
                    val pts = dec.extractor.sampleTime
                    codec.queueInputBuffer(index, 0, size, pts, 0)
                    dec.extractor.advance()
                }
                buf?.clear()
            }

    // onInputBufferAvailable
            else -> {
                val encoder = target as VideoEncoder
                // Requires the encoder format to be set; the value itself is not used.
                encoder.format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
            }

    // onOutputBufferAvailable
            1 -> {
                val dec = target as AsyncVideoDecoder2
                if (dec.outputEnded || dec.released) return
                // The buffer is released and rendered before the end-of-stream test, so the final
                // buffer is also returned to the codec.
                codec.releaseOutputBuffer(index, true)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || info.size == 0) {
                    dec.outputEnded = true
                    return
                }
                dec.result.setDecodedCount(dec.result.decodedCount() + 1)
                dec.listener.onFrameDecoded(null, dec.result.decodedCount(), dec.result.totalFrames())
                // outputPending latches true once a frame reaches prerenderTimeUs or all frames
                // are decoded; it is cleared on the first input buffer.
                if (!dec.outputPending && (info.presentationTimeUs >= dec.result.prerenderTimeUs() || dec.result.decodedCount() >= dec.result.totalFrames())) {
                    dec.outputPending = true
                }
                // Slow down decoding while decoded frames are waiting to be encoded.
                try {
                    val pend = dec.result.decodedCount() - dec.result.encodedCount()
                    // Worked numbers: with sleepMode and 12 frames decoded but not yet encoded,
                    // this sleeps 1000 * 12 = 12000 µs; without sleepMode, 25 pending sleeps 1000
                    // * (25 - 20) = 5000 µs. The sleep blocks this callback thread, so no further
                    // decoder callbacks arrive meanwhile.
                    val sleepUs = if (dec.sleepMode) when {
                        pend > 30 -> 3000L * pend
                        pend > 20 -> 2000L * pend
                        pend > 15 -> 1500L * pend
                        pend > 10 -> 1000L * pend
                        pend > 5 -> 500L * pend
                        pend > 1 -> 200L * pend
                        else -> 0L
                    } else if (pend > 20) 1000L * (pend - 20) else 0L
                    if (sleepUs > 0L) {
                        TimeUnit.MICROSECONDS.sleep(sleepUs)
                    }
                } catch (e: Exception) {
                }
            }

    // onOutputBufferAvailable
            2 -> {
                val dec = target as AudioDecoder
                dec.outputCount++
                if (dec.result.totalFrames() == dec.outputCount) {
                    dec.outputTime = SystemClock.elapsedRealtimeNanos()
                    dec.result.setDecodeDurationNanos(dec.outputTime - dec.startNanos)
                }
                if (dec.outputEnded || dec.stopped) return
                // Unlike the other branches, end of stream does not return here; the last buffer
                // is still released and counted.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || info.size == 0) {
                    dec.outputEnded = true
                }
                codec.releaseOutputBuffer(index, true)
                dec.result.setDecodedCount(dec.result.decodedCount() + 1)
                dec.progress.onFrameDecoded(null, dec.result.decodedCount(), dec.result.totalFrames())
                // flag is cleared on the first input buffer, so finish(1) is held back until input
                // has started. The speed score is taken 10 frames before the end and scaled by 20.
                if (!dec.flag && dec.result.decodedCount() >= dec.result.totalFrames()) {
                    dec.finish(1)
                } else if (dec.result.decodedCount() == dec.result.totalFrames() - 1 * 10) {
                    val sp = (SystemClock.elapsedRealtimeNanos() - dec.result.startTimeNanos()) * 1.0 / 1.0001E7 / dec.result.totalFrames()
                    dec.result.setSpeedScore((max(1.0, sp) * 20.0).toLong())
                    dec.handler.post(dec.runnable)
                }
            }

    // onOutputBufferAvailable
            else -> {
                val encoder = target as VideoEncoder
                if (encoder.released || encoder.finished) return
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0 && info.size != 0) {
                    // Timestamps from the codec are replaced by a fixed 33333 µs step per encoded
                    // frame; the third frame (count 2) gets 66666 µs.
                    info.presentationTimeUs = encoder.result.encodedCount() * 33333L
                    val data = codec.getOutputBuffer(index)
                    if (data != null) {
                        // Here muxerStopped is set when the track is added and the muxer started;
                        // encodedFrames holds the track index passed to writeSampleData.
                        if (!encoder.muxerStopped && encoder.result.encodedCount() == 0) {
                            encoder.muxerStopped = true
                            encoder.encodedFrames = encoder.muxer.addTrack(encoder.format)
                            encoder.muxer.start()
                        }
                        encoder.muxer.writeSampleData(encoder.encodedFrames, data, info)
                        encoder.result.setEncodedCount(encoder.result.encodedCount() + 1)
                        encoder.listener.onSizeChanged(encoder.result.encodedCount(), encoder.result.totalFrames())
                        codec.releaseOutputBuffer(index, false)
                        // When encoding catches up with decoding and holdEndOfStream is false, end
                        // of input is signalled once, guarded by muxerStarted; any failure is
                        // ignored.
                        if (!encoder.holdEndOfStream && encoder.result.encodedCount() >= encoder.result.decodedCount()) {
                            if (!encoder.muxerStarted) { encoder.muxerStarted = true; try { encoder.codec.signalEndOfInputStream() } catch (e: Throwable) { } }
                        } else if (encoder.result.encodedCount() == encoder.result.totalFrames() - 1 * 10) {
                            val sp = (SystemClock.elapsedRealtimeNanos() - encoder.result.startTimeNanos()) * 1.0 / 1.0001E7 / encoder.result.totalFrames()
                            encoder.result.setSpeedScore((max(1.0, sp) * 10.0).toLong())
                            encoder.mainHandler.post(encoder.callback)
                        }
                    } else codec.releaseOutputBuffer(index, false)
                } else { encoder.finished = true; encoder.finish(1) }
            }

    // onError
            1 -> { (target as AsyncVideoDecoder2).listener.onError(e) }

    // onError
            // Errors of this decoder are not reported.
            2 -> { }

    // onError
            else -> { (target as VideoEncoder).listener.onError(e) }

    // onOutputFormatChanged
            1 -> { (target as AsyncVideoDecoder2).outputFormat = format }

    // onOutputFormatChanged
            2 -> { }

    // onOutputFormatChanged
            else -> { val encoder = target as VideoEncoder; if (!encoder.muxerStopped) { encoder.muxerStopped = true; encoder.encodedFrames = encoder.muxer.addTrack(format); encoder.muxer.start() } }
}
