/*
 * Routes the asynchronous callbacks of one MediaCodec to one of five pipeline objects and changes
 * that object's public counters, flags and result fields directly. The decoder branches copy
 * samples from the target's extractor into input buffers until there is no data, then queue an
 * end-of-stream buffer. Their output branches count frames, render or release buffers and notify a
 * listener. The encoder branches take frames from a pending queue or get no input here at all.
 * They start the muxer once, on the first output or on a format change, and write the encoded
 * samples. Near the end of a run, several branches compute a speed score and post a runnable to a
 * handler.
 */
package app.core

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.SystemClock
import app.media.OutputBuffer
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Callback shared by several pipeline objects, chosen by callbackType: 0 ParallelDecodeStage, 1
 * AsyncVideoDecoder2, 2 PlaybackDecoder, 3 AsyncVideoEncoder, any other value VideoEncoder. Each
 * branch casts target unchecked, so a mismatched pair throws ClassCastException on the first
 * callback.
 */
class CodecCallback2(
    val callbackType: Byte,
    val target: Any
) : MediaCodec.Callback() {

    /**
     * Each decoder branch increments inputCount before its early-return guard, so the count
     * includes calls that return at once. The inputCount == 1 block therefore runs only on the
     * very first callback. If that first call returns early, the start time and flag reset are
     * skipped for the whole run.
     */
    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        when (callbackType.toInt()) {
            0 -> {
                val stage = target as ParallelDecodeStage
                stage.inputCount++
                if (stage.inputEnded || stage.stopped || index < 0) return
                val buf = codec.getInputBuffer(index)
                // A null input buffer gives size -1. That leads to the same end-of-stream path as
                // an extractor with no samples left.
                val size = buf?.let { stage.extractor.readSampleData(it, 0) } ?: -1
                if (stage.inputCount == 1) {
                    stage.startNanos = SystemClock.elapsedRealtimeNanos()
                    // pendingFlush is read through the class, so one value is shared by every
                    // ParallelDecodeStage. The sync output path tests it before calling
                    // finish(-1).
                    ParallelDecodeStage.pendingFlush = false
                }
                if (size < 0) {
                    // End of stream is sent as a zero-length buffer with time 0. After that,
                    // inputEnded makes later input callbacks return before they touch a buffer.
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    stage.inputEnded = true
                } else {
                    // sampleTime is read before advance(), so each buffer carries the timestamp of
                    // the sample just copied into it.
                    codec.queueInputBuffer(index, 0, size, stage.extractor.sampleTime, 0)
                    stage.extractor.advance()
                }
                buf?.clear()
            }
            1 -> {
                val dec = target as AsyncVideoDecoder2
                dec.inputCount++
                if (dec.inputEnded || dec.released || index < 0) return
                val buf = codec.getInputBuffer(index)
                val size = buf?.let { dec.extractor.readSampleData(it, 0) } ?: -1
                if (dec.inputCount == 1) {
                    // outputPending is cleared on the first input. The output path sets it again
                    // once a frame reaches prerenderTimeUs or all frames are decoded.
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
            2 -> {
                val dec = target as PlaybackDecoder
                dec.inputCount++
                if (dec.inputEnded || dec.stopped || index < 0) return
                val buf = codec.getInputBuffer(index)
                val size = buf?.let { dec.extractor.readSampleData(it, 0) } ?: -1
                if (dec.inputCount == 1) {
                    dec.startNanos = SystemClock.elapsedRealtimeNanos()
                    dec.holdFinish = false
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
            3 -> {
                val enc = target as AsyncVideoEncoder
                // Requires the encoder format to be set; the value itself is not used.
                enc.format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                // Unlike the decoder branches, this one increments inputCount only when it queues
                // a frame or end of stream, not on every callback.
                if (enc.inputEnded || enc.released) return
                val buf = codec.getInputBuffer(index)
                if (index < 0 || enc.pendingQueue.isEmpty()) {
                    // With an empty queue, the buffer goes back empty unless this is the last
                    // frame. For example, with totalFrames 100 and inputCount 99, this call queues
                    // end of stream and raises inputCount to 100.
                    if (enc.inputCount == enc.result.totalFrames() - 1) {
                        if (!enc.inputEnded) {
                            enc.inputCount++
                            enc.inputEnded = true
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        }
                    } else {
                        // An empty buffer without flags hands the slot back to the codec instead
                        // of keeping it while no frame is waiting.
                        codec.queueInputBuffer(index, 0, 0, 0, 0)
                    }
                } else {
                    enc.inputCount++
                    val frame = enc.pendingQueue.element()
                    buf?.put(frame.data)
                    if (enc.released) {
                        enc.inputEnded = true
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    } else {
                        codec.queueInputBuffer(index, 0, frame.data.size, frame.timeUs, 0)
                        enc.pendingQueue.remove()
                        val sz = enc.pendingQueue.size
                        val res = enc.result
                        if (enc.throttle) {
                            // Slow down the input when few frames are left in the queue.
                            try {
                                val sleepUs = when {
                                    // For example, speedLevel 3 with 2 frames left sleeps (5-2)*50
                                    // = 150 µs. speedLevel 5 with 1 left sleeps (3-1)*50 = 100 µs.
                                    // A speedLevel of 6 or more never sleeps.
                                    res.speedLevel() < 4L && sz < 5 -> (5 - sz) * 50
                                    res.speedLevel() < 6L && sz < 3 -> (3 - sz) * 50
                                    else -> 0
                                }
                                if (sleepUs > 0) {
                                    // The sleep blocks the thread that delivers this codec's
                                    // callbacks, which delays every later callback of the codec.
                                    TimeUnit.MICROSECONDS.sleep(sleepUs.toLong())
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                buf?.clear()
            }
            else -> {
                // For this target, no input buffer is queued here. End of input is signalled from
                // the output path with signalEndOfInputStream.
                val encoder = target as VideoEncoder
                // Requires the encoder format to be set; the value itself is not used.
                encoder.format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
            }
        }
    }

    override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
        when (callbackType.toInt()) {
            0 -> {
                val stage = target as ParallelDecodeStage
                // outputCount also counts callbacks that arrive after end or stop. The duration is
                // stamped on the callback whose number equals totalFrames, and that callback can
                // be the end-of-stream buffer.
                stage.outputCount++
                if (stage.result.totalFrames() == stage.outputCount) {
                    stage.outputTime = SystemClock.elapsedRealtimeNanos()
                    if (!stage.useSync) stage.result.setDecodeDurationNanos(stage.outputTime - stage.startNanos)
                }
                if (stage.outputEnded || stage.stopped) return
                // In async mode (useSync false), finish(1) runs here. In sync mode, the stage
                // finishes from the processedCount check below instead.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || info.size == 0) {
                    stage.outputEnded = true
                    if (!stage.useSync) stage.finish(1)
                    return
                }
                if (stage.useSync) {
                    // A frame renders when its index, 0 included, is listed.
                    val doRender = stage.result.renderFrameIndices().contains(stage.result.processedCount())
                    // In sync mode, every output is queued and given to a VideoFrameProcessor,
                    // rendered or not. Once the executor is shut down, no processor is submitted,
                    // but the buffer is still added to outputQueue.
                    stage.outputQueue.add(OutputBuffer().also { it.outputBufferId = index; it.info = info })
                    stage.executor.let { ex -> if (!ex.isShutdown) ex.execute(
                        VideoFrameProcessor(stage.context, ex, codec, stage.useSync, doRender, stage.result, stage.outputQueue, stage.result.processedCount(), stage.filePath.isBlank(), stage.handler, stage.runnable, stage.listener))
                    }
                    // Because the increment sits in the else branch, processedCount stops at
                    // totalFrames once finish(-1) has been called. Example: with totalFrames 50,
                    // processedCount 50 and an empty queue, the stage finishes without counting
                    // further.
                    if (!ParallelDecodeStage.pendingFlush && stage.result.processedCount() >= stage.result.totalFrames() && stage.outputQueue.isEmpty()) {
                        stage.finish(-1)
                    } else stage.result.setProcessedCount(stage.result.processedCount() + 1)
                } else {
                    // In async mode, only listed indices reach the processor. Other buffers are
                    // released unrendered, and the listener gets a null frame so progress still
                    // advances.
                    val doRender = stage.result.renderFrameIndices().contains(stage.result.decodedCount())
                    if (doRender) {
                        stage.outputQueue.add(OutputBuffer().also { it.outputBufferId = index; it.info = info })
                        stage.executor.let { if (!it.isShutdown) it.execute(
                            VideoFrameProcessor(stage.context, it, codec, stage.useSync, true, stage.result, stage.outputQueue, stage.result.decodedCount(), stage.filePath.isBlank(), stage.handler, stage.runnable, stage.listener))
                        }
                    } else {
                        codec.releaseOutputBuffer(index, false)
                        stage.listener.onFrameDecoded(null, stage.result.decodedCount(), stage.result.totalFrames())
                    }
                    stage.result.setDecodedCount(stage.result.decodedCount() + 1)
                    // The score is set once, 15 frames before the end. Example: 2e9 ns elapsed over 100 frames gives 2e9 / 1.0001e7 / 100 ≈
                    // 1.9998, scored as 19 after truncation; max(1.0, ...) keeps the score at
                    // least 10.
                    if (stage.result.decodedCount() == stage.result.totalFrames() - 15) {
                        val sp = (SystemClock.elapsedRealtimeNanos() - stage.result.startTimeNanos()) * 1.0 / 1.0001E7 / stage.result.totalFrames()
                        stage.result.setSpeedScore((max(1.0, sp) * 10.0).toLong())
                        stage.handler.post(stage.runnable)
                    }
                }
            }
            1 -> {
                val dec = target as AsyncVideoDecoder2
                if (dec.outputEnded || dec.released) return
                // Every output, including the end-of-stream buffer, is released with render true
                // before the end check.
                codec.releaseOutputBuffer(index, true)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || info.size == 0) {
                    dec.outputEnded = true
                    return
                }
                dec.result.setDecodedCount(dec.result.decodedCount() + 1)
                dec.listener.onFrameDecoded(null, dec.result.decodedCount(), dec.result.totalFrames())
                // outputPending latches true at the first frame whose time reaches
                // prerenderTimeUs, or when decodedCount reaches totalFrames. Only the first input
                // callback resets it.
                if (!dec.outputPending && (info.presentationTimeUs >= dec.result.prerenderTimeUs() || dec.result.decodedCount() >= dec.result.totalFrames())) {
                    dec.outputPending = true
                }
                // Slow down decoding while decoded frames are waiting to be encoded.
                try {
                    val pend = dec.result.decodedCount() - dec.result.encodedCount()
                    // In sleepMode, a backlog of 12 frames sleeps 1000*12 = 12000 µs, and a
                    // backlog of 25 sleeps 2000*25 = 50000 µs. Without sleepMode, only a backlog
                    // over 20 waits: 25 frames sleeps 1000*(25-20) = 5000 µs.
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
            2 -> {
                val dec = target as PlaybackDecoder
                // Unlike stage 0, this branch records the decode duration whatever sync mode is
                // set.
                dec.outputCount++
                if (dec.result.totalFrames() == dec.outputCount) {
                    dec.outputTime = SystemClock.elapsedRealtimeNanos()
                    dec.result.setDecodeDurationNanos(dec.outputTime - dec.startNanos)
                }
                if (dec.outputEnded || dec.stopped) return
                // The end buffer does not return early here. It is still released with render
                // true, counted as decoded and reported to the listener.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || info.size == 0) {
                    dec.outputEnded = true
                }
                codec.releaseOutputBuffer(index, true)
                dec.result.setDecodedCount(dec.result.decodedCount() + 1)
                dec.listener.onFrameDecoded(null, dec.result.decodedCount(), dec.result.totalFrames())
                // holdFinish is cleared on the first input buffer, so finish(1) is held back until input
                // has started. The speed score is taken 10 frames before the end and scaled by 20.
                if (!dec.holdFinish && dec.result.decodedCount() >= dec.result.totalFrames()) {
                    dec.finish(1)
                } else if (dec.result.decodedCount() == dec.result.totalFrames() - 10) {
                    val sp = (SystemClock.elapsedRealtimeNanos() - dec.result.startTimeNanos()) * 1.0 / 1.0001E7 / dec.result.totalFrames()
                    dec.result.setSpeedScore((max(1.0, sp) * 20.0).toLong())
                    dec.handler.post(dec.runnable)
                }
            }
            3 -> {
                val enc = target as AsyncVideoEncoder
                if (enc.outputEnded || enc.released) return
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || info.size == 0) {
                    enc.outputEnded = true
                    enc.finish(1)
                }
                val data = codec.getOutputBuffer(index)
                if (data == null) { codec.releaseOutputBuffer(index, false); return }
                // This path starts the muxer only if onOutputFormatChanged has not already done so
                // and nothing has been encoded yet. It uses enc.format rather than the format the
                // codec reported.
                if (!enc.muxerStarted && enc.result.encodedCount() == 0) {
                    enc.muxerStarted = true
                    enc.trackIndex = enc.muxer.addTrack(enc.format)
                    enc.muxer.start()
                }
                enc.muxer.writeSampleData(enc.trackIndex, data, info)
                enc.result.setEncodedCount(enc.result.encodedCount() + 1)
                codec.releaseOutputBuffer(index, false)
                enc.listener.onEncodeProgress(enc.result.encodedCount(), enc.result.totalFrames())
                // Example: with totalFrames 200, this runs at encodedCount 190. If 3e9 ns have
                // elapsed, 3e9 / 1.0001e7 / 200 ≈ 1.49985, and times 10 this gives a score of 14.
                if (enc.result.encodedCount() == enc.result.totalFrames() - 10) {
                    val sp = (SystemClock.elapsedRealtimeNanos() - enc.result.startTimeNanos()) * 1.0 / 1.0001E7 / enc.result.totalFrames()
                    enc.result.setSpeedScore((max(1.0, sp) * 10.0).toLong())
                    enc.handler.post(enc.progressRunnable)
                }
            }
            else -> {
                val encoder = target as VideoEncoder
                if (encoder.released || encoder.finished) return
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0 && info.size != 0) {
                    // Timestamps are rewritten from the encoded count at 33333 µs per frame, about
                    // 30 frames per second. Example: the sample written when the count is 3 gets
                    // 99999 µs.
                    info.presentationTimeUs = encoder.benchmark.encodedCount() * 33333L
                    val data = codec.getOutputBuffer(index)
                    if (data != null) {
                        // muxerStarted is set when the track is added and the muxer started.
                        if (!encoder.muxerStarted && encoder.benchmark.encodedCount() == 0) {
                            encoder.muxerStarted = true
                            encoder.trackIndex = encoder.muxer.addTrack(encoder.format)
                            encoder.muxer.start()
                        }
                        encoder.muxer.writeSampleData(encoder.trackIndex, data, info)
                        encoder.benchmark.setEncodedCount(encoder.benchmark.encodedCount() + 1)
                        encoder.callback.onEncodeProgress(encoder.benchmark.encodedCount(), encoder.benchmark.totalFrames())
                        codec.releaseOutputBuffer(index, false)
                        // When encoding catches up with decoding and holdEndOfStream is false, end
                        // of input is signalled once, guarded by endOfStream; any failure is
                        // ignored.
                        if (!encoder.holdEndOfStream && encoder.benchmark.encodedCount() >= encoder.benchmark.decodedCount()) {
                            if (!encoder.endOfStream) { encoder.endOfStream = true; try { encoder.encoder.signalEndOfInputStream() } catch (e: Throwable) { } }
                        } else if (encoder.benchmark.encodedCount() == encoder.benchmark.totalFrames() - 10) {
                            val sp = (SystemClock.elapsedRealtimeNanos() - encoder.benchmark.startTimeNanos()) * 1.0 / 1.0001E7 / encoder.benchmark.totalFrames()
                            encoder.benchmark.setSpeedScore((max(1.0, sp) * 10.0).toLong())
                            encoder.mainHandler.post(encoder.drainTask)
                        }
                    } else codec.releaseOutputBuffer(index, false)
                } else { encoder.finished = true; encoder.finish(1) }
            }
        }
    }

    /**
     * Errors go to the target's listener or callback. The AsyncVideoEncoder branch sets failed
     * before notifying, so the flag is already visible while the listener runs.
     */
    override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
        when (callbackType.toInt()) {
            0 -> { (target as ParallelDecodeStage).listener.onError(e) }
            1 -> { (target as AsyncVideoDecoder2).listener.onError(e) }
            // Errors of this decoder are not reported.
            2 -> { }
            3 -> { (target as AsyncVideoEncoder).failed = true; (target as AsyncVideoEncoder).listener.onError(e) }
            else -> { (target as VideoEncoder).callback.onError(e) }
        }
    }

    /**
     * For the encoder targets, the format reported by the codec is passed to addTrack. The
     * muxerStarted flag, shared with the output path, keeps addTrack and start to a single call,
     * whichever callback comes first. AsyncVideoDecoder2 only stores the format, and the other
     * decoder targets ignore it.
     */
    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
        when (callbackType.toInt()) {
            0 -> { }
            1 -> { (target as AsyncVideoDecoder2).outputFormat = format }
            2 -> { }
            3 -> { val enc = target as AsyncVideoEncoder; if (!enc.muxerStarted) { enc.muxerStarted = true; enc.trackIndex = enc.muxer.addTrack(format); enc.muxer.start() } }
            else -> { val encoder = target as VideoEncoder; if (!encoder.muxerStarted) { encoder.muxerStarted = true; encoder.trackIndex = encoder.muxer.addTrack(format); encoder.muxer.start() } }
        }
    }
}
