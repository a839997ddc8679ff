/*
 * Routes every asynchronous MediaCodec callback to one of five session objects, chosen by the
 * integer kind fixed at construction, and casts the owner to the matching type on each call. Kinds
 * 0 to 2 feed extractor samples into a decoder and count output frames against result.frameTotal.
 * Kind 3 copies queued raw chunks into an encoder and writes the encoded output to a MediaMuxer.
 * Any other kind does the same muxing but leaves input buffers unqueued. Counters, end-of-stream
 * flags and the stopped flag live on the owner, and both the input and output callbacks read and
 * write them. Near the end of a run, several kinds compute a delay from the elapsed time and post
 * a follow-up runnable to the session's handler.
 */
package app.media

import android.media.MediaCodec
import android.media.MediaFormat
import com.android.module.graphics.video.VideoEditingWithSurfaceActivity
import java.util.concurrent.TimeUnit

/**
 * The owner must match kind: 0 is DecodeSession, 1 is VideoDecoder, 2 is SurfaceDecodeSession, 3
 * is EncodeSession, and any other value is MuxSession. Each branch casts with an unchecked as, so
 * a mismatched pair throws ClassCastException on the first callback that arrives.
 */
class CodecCallbackDispatcher(val owner: Any, val kind: Int) : MediaCodec.Callback() {

    /**
     * Passes the CodecException to the owner's listener. It changes no counters, no end-of-stream
     * flags and no stopped flag, so input and output callbacks that arrive later still run their
     * normal checks.
     */
    override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
        when (kind) {
            0 -> {
                val s = owner as DecodeSession
                s.callback.onError(e)
                DebugFlags.logEnabled
            }
            1 -> {
                val s = owner as VideoDecoder
                DebugFlags.logEnabled
                s.callback.onError(e)
            }
            2 -> {
                val s = owner as SurfaceDecodeSession
                s.notifier.onError(e)
                VideoEditingWithSurfaceActivity.DEFAULT_FLAG
                DebugFlags.logEnabled
            }
            3 -> {
                val s = owner as EncodeSession
                // Set before the listener is called, so a listener that reads failed already sees
                // true.
                s.failed = true
                s.dispatcher.onError(e)
                DebugFlags.logEnabled
            }
            else -> {
                val s = owner as MuxSession
                s.dispatcher.onError(e)
                DebugFlags.logEnabled
            }
        }
    }

    /**
     * Kinds 0 to 2 copy one extractor sample per offered buffer. Kind 3 takes raw frames from
     * s.chunks. The last kind only counts. Once inputEos is set, no later call queues data.
     */
    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        when (kind) {
            0 -> {
                val s = owner as DecodeSession
                // The count rises before the guard below, so it also counts buffers offered after
                // end of stream or stop, and those buffers are left unqueued.
                s.inputCount++
                DebugFlags.logEnabled
                if (!s.inputEos && !s.stopped) {
                    if (index >= 0) {
                        val buffer = codec.getInputBuffer(index)
                        var size = -1
                        if (buffer != null) {
                            // readSampleData returns a negative size when the extractor has no
                            // sample left. size also stays -1 when the codec gives no buffer, and
                            // both cases take the end-of-stream path below.
                            size = s.extractor.readSampleData(buffer, 0)
                        }
                        val count = s.inputCount
                        // Timing starts at the first offered buffer. This also clears the
                        // class-level DecodeSession.finishTriggered, which every DecodeSession
                        // shares, so each new run can finish again.
                        if (count == 1) {
                            s.startNanos = System.nanoTime()
                            DecodeSession.finishTriggered = false
                        }
                        if (size < 0) {
                            // The end-of-stream marker carries no data. Setting inputEos makes the
                            // guard above skip every later buffer.
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            s.inputEos = true
                        } else {
                            // sampleTime is read before advance() so the timestamp belongs to the
                            // sample just copied. Advancing first would pair this data with the
                            // next sample's time.
                            val pts = s.extractor.sampleTime
                            codec.queueInputBuffer(index, 0, size, pts, 0)
                            s.extractor.advance()
                        }
                        buffer?.clear()
                    }
                }
            }
            1 -> {
                val s = owner as VideoDecoder
                // Mirrors kind 0 but keeps its count in inputIndex. Its first buffer clears
                // released and stamps result.testBeginTime instead of a session field.
                s.inputIndex++
                DebugFlags.logEnabled
                if (!s.inputEos && !s.stopped) {
                    if (index >= 0) {
                        val buffer = codec.getInputBuffer(index)
                        var size = -1
                        if (buffer != null) {
                            size = s.extractor.readSampleData(buffer, 0)
                        }
                        val count = s.inputIndex
                        if (count == 1) {
                            // released is set to true again by the output callback once the last
                            // expected frame or the stream duration is reached.
                            s.released = false
                            s.result.testBeginTime = System.nanoTime()
                        }
                        if (size < 0) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            s.inputEos = true
                        } else {
                            val pts = s.extractor.sampleTime
                            codec.queueInputBuffer(index, 0, size, pts, 0)
                            s.extractor.advance()
                        }
                        buffer?.clear()
                    }
                }
            }
            // Same input path as kind 0, except that finishTriggered is a field of this session
            // instead of a class-level flag.
            2 -> {
                val s = owner as SurfaceDecodeSession
                s.inputCount++
                DebugFlags.logEnabled
                if (!s.inputEos && !s.stopped) {
                    if (index >= 0) {
                        val buffer = codec.getInputBuffer(index)
                        var size = -1
                        if (buffer != null) {
                            size = s.extractor.readSampleData(buffer, 0)
                        }
                        val count = s.inputCount
                        if (count == 1) {
                            s.startNanos = System.nanoTime()
                            s.finishTriggered = false
                            val startTime = s.startNanos
                        }
                        if (size < 0) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            s.inputEos = true
                        } else {
                            val pts = s.extractor.sampleTime
                            val cnt = s.inputCount
                            codec.queueInputBuffer(index, 0, size, pts, 0)
                            s.extractor.advance()
                        }
                        buffer?.clear()
                    }
                }
            }
            // Encoder input: each offered buffer takes at most one chunk from the head of
            // s.chunks, and frameIndex counts how many frames have been consumed.
            3 -> {
                val s = owner as EncodeSession
                // Once frameIndex reaches frameTotal, the call returns without queueing anything
                // into this buffer.
                if (s.frameIndex >= s.result.frameTotal) return
                DebugFlags.logEnabled
                var sid = 0
                sid = s.mMediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                if (!s.inputEos && !s.stopped) {
                    val inputBuffer = codec.getInputBuffer(index)
                    // The head chunk is only peeked with element(). It is removed after
                    // queueInputBuffer succeeds, so if the queue call throws, the chunk stays at
                    // the head.
                    if (index >= 0 && s.chunks.isNotEmpty()) {
                        s.frameIndex = s.frameIndex + 1
                        val chunk = s.chunks.element()
                        val qued = s.chunks.size
                        val res = chunk.bytes
                        if (inputBuffer != null) {
                            sid = inputBuffer.remaining()
                        }
                        if (inputBuffer != null) {
                            // put copies the whole byte array, so a chunk must fit in the buffer's
                            // remaining space; otherwise java.nio throws BufferOverflowException.
                            inputBuffer.put(chunk.bytes)
                        }
                        // stopped is checked again after the copy. If it is now true, the buffer
                        // is queued as an empty end-of-stream marker and the chunk stays in the
                        // queue.
                        if (s.stopped) {
                            s.inputEos = true
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        } else {
                            codec.queueInputBuffer(index, 0, chunk.bytes.size, chunk.timeUs, 0)
                            s.chunks.remove()
                            val pending = s.chunks.size
                            // The sleep blocks the codec callback thread so that the producer can
                            // refill s.chunks. For example, with memorySize 3 and 2 chunks left
                            // the wait is (5-2)*50 = 150 ms, and with memorySize 5 and 1 left it
                            // is (3-1)*50 = 100 ms. A memorySize of 6 or more never waits.
                            if (s.throttled) {
                                // Wait for more chunks when the queue runs low
                                try {
                                    val m = s.result.memorySize.toLong()
                                    if (m < 4L) {
                                        if (pending < 5) {
                                            TimeUnit.MILLISECONDS.sleep(((5 - pending) * 50).toLong())
                                        }
                                    } else if (m < 6L && pending < 3) {
                                        TimeUnit.MILLISECONDS.sleep(((3 - pending) * 50).toLong())
                                    }
                                } catch (ignored: Exception) {
                                    DebugFlags.logEnabled
                                }
                            }
                        }
                    } else if (s.frameIndex == s.result.frameTotal - 1) {
                        // When no chunk is waiting and only one frame is left, that slot becomes
                        // end of stream. With frameTotal 100 and frameIndex 99, frameIndex becomes
                        // 100 and the early return at the top stops all later input.
                        if (!s.inputEos) {
                            s.frameIndex = s.frameIndex + 1
                            s.inputEos = true
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        }
                    } else {
                        // With no chunk ready, an empty buffer without flags goes back to the
                        // codec so that it can offer another buffer later. frameIndex does not
                        // move, so the same frame is tried again.
                        codec.queueInputBuffer(index, 0, 0, 0, 0)
                        s.chunks.size
                    }
                    inputBuffer?.clear()
                }
            }
            else -> {
                // For this kind only the offered buffer is counted. The color format is read, but
                // nothing is queued.
                val s = owner as MuxSession
                DebugFlags.logEnabled
                var sid = 0
                sid = s.mMediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                s.inputCount++
            }
        }
    }

    /**
     * Kinds 0 to 2 count decoded frames and finish when a count reaches frameTotal. Kind 3 and the
     * last kind write encoded data to the muxer. Kinds 0, 2 and the last kind can report status 2
     * when a zero-size buffer arrives after the count is done.
     */
    override fun onOutputBufferAvailable(codec: MediaCodec, bufferIndex: Int, info: MediaCodec.BufferInfo) {
        when (kind) {
            0 -> {
                val s = owner as DecodeSession
                // outputCount is incremented before the comparison, so with frameTotal 100 the
                // 100th callback only records endNanos and, when bitmaps are off, testDuration.
                // That callback takes no other action.
                val oc = ++s.outputCount
                val cnt = s.result.frameTotal
                DebugFlags.logEnabled
                if (cnt == oc) {
                    s.endNanos = System.nanoTime()
                    if (!s.extractBitmaps) {
                        s.result.testDuration = s.endNanos - s.startNanos
                    }
                } else if (!s.outputEos && !s.stopped) {
                    if (bufferIndex >= 0) {
                        // The end-of-stream flag is noted, but this buffer is still handled below
                        // if it holds data.
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            s.outputEos = true
                        }
                        val size = info.size
                        val extract = s.extractBitmaps
                        if (size != 0) {
                            // Bitmap mode hands every non-empty frame to the executor. checked
                            // tells the task whether renderOutputFrameCount is listed in
                            // checkedFrames.
                            if (extract) {
                                var checked = false
                                var cf: Any? = null
                                // Each entry is cast to Int, so checkedFrames must hold only Int
                                // values, or this loop throws ClassCastException.
                                for (item in s.result.checkedFrames) {
                                    if (item as Int == s.result.renderOutputFrameCount) {
                                        cf = item
                                        break
                                    }
                                }
                                // True when the current count is listed in checkedFrames, 0
                                // included.
                                checked = cf != null
                                val frame = OutputBuffer()
                                frame.index = bufferIndex
                                frame.info = info
                                // The frame joins pendingFrames before the task is submitted. It
                                // is added even when the executor is shut down and no task runs.
                                s.pendingFrames.add(frame)
                                val exc = s.executor
                                if (!exc.isShutdown) {
                                    exc.execute(
                                        VideoFrameDecodeTask(
                                            s.context, exc, codec, s.extractBitmaps,
                                            checked, s.result, s.pendingFrames,
                                            s.result.renderOutputFrameCount, s.name.isBlank(),
                                            s.handler, s.nextTask, s.callback
                                        )
                                    )
                                }
                                val pc = s.pendingFrames.size
                                val ruc = s.result.renderOutputFrameCount
                                DebugFlags.logEnabled
                                // Status -1 is reported only when renderOutputFrameCount has
                                // already reached frameTotal and pendingFrames is empty. The
                                // return happens before the counter is incremented.
                                if (!DecodeSession.finishTriggered && s.result.renderOutputFrameCount >= s.result.frameTotal && s.pendingFrames.isEmpty()) {
                                    val cfArr = s.result.checkedFrames
                                    val testHashCount = s.result.testDctFrameHash.size
                                    val renderHashCount = s.result.renderDctFrameHash.size
                                    cfArr.toString()
                                    DecodeSession.finishWithStatus(s, -1)
                                    return
                                }
                                // The count advances after this frame is handled, so the next
                                // frame is matched against the next index.
                                s.result.renderOutputFrameCount++
                            } else {
                                // Decode-only mode sends only listed frames to the executor. Every
                                // other frame is dropped without rendering and reported to the
                                // callback with a null image.
                                var checked = false
                                var cf: Any? = null
                                for (item in s.result.checkedFrames) {
                                    if (item as Int == s.result.decodeFrameCount) {
                                        cf = item
                                        break
                                    }
                                }
                                checked = cf != null
                                if (checked) {
                                    val frame = OutputBuffer()
                                    frame.index = bufferIndex
                                    frame.info = info
                                    s.pendingFrames.add(frame)
                                    val exc = s.executor
                                    if (!exc.isShutdown) {
                                        exc.execute(
                                            VideoFrameDecodeTask(
                                                s.context, exc, codec, s.extractBitmaps,
                                                true, s.result, s.pendingFrames,
                                                s.result.decodeFrameCount, s.name.isBlank(),
                                                s.handler, s.nextTask, s.callback
                                            )
                                        )
                                    }
                                } else {
                                    // Passing false returns the buffer to the codec without
                                    // rendering it.
                                    codec.releaseOutputBuffer(bufferIndex, false)
                                    s.callback.report(null, s.result.decodeFrameCount, s.result.frameTotal)
                                }
                                val pc = s.pendingFrames.size
                                val dfc = s.result.decodeFrameCount
                                DebugFlags.logEnabled
                                // Once decodeFrameCount reaches frameTotal, this loop blocks the
                                // codec callback thread. It sleeps delayMillis per pass until the
                                // executor tasks leave pendingFrames empty, and only then reports
                                // status 1.
                                if (!DecodeSession.finishTriggered && s.result.decodeFrameCount >= s.result.frameTotal) {
                                    // Wait until all queued frames have been processed
                                    while (s.pendingFrames.isNotEmpty()) {
                                        try {
                                            val d = s.result.delayMillis
                                            DebugFlags.logEnabled
                                            TimeUnit.MILLISECONDS.sleep(d)
                                        } catch (ex: Exception) {
                                            DebugFlags.logEnabled
                                        }
                                    }
                                    DecodeSession.finishWithStatus(s, 1)
                                    return
                                }
                                s.result.decodeFrameCount++
                                if (s.result.decodeFrameCount == s.result.frameTotal - 10) {
                                    // Ten frames before the end, a delay is computed. With
                                    // frameTotal 100, a count of 90 and an elapsed time of 3e9 ns,
                                    // ratio = 3e9/1.0001e7/100 ≈ 2.9997 and 2.9997*15 truncates to
                                    // 44 ms. Ratios below 1 are raised to 1, so the delay is at
                                    // least 15 ms. When frameTotal is 10 or less, the incremented
                                    // count can never equal frameTotal-10, so nextTask is never
                                    // posted from here.
                                    val elapsed = System.nanoTime() - s.result.testBeginTime
                                    val ratio = elapsed * 1.0 / 1.0001E7 / s.result.frameTotal
                                    s.result.delayMillis = ((if (ratio < 1.0) 1.0 else ratio) * 15).toLong()
                                    s.handler.post(s.nextTask)
                                }
                            }
                        } else {
                            // A zero-size buffer reports status 2 only if no finish has happened
                            // yet, the relevant counter has reached frameTotal and no frames are
                            // pending.
                            if (extract) {
                                if (DecodeSession.finishTriggered) return
                                if (s.result.renderOutputFrameCount < s.result.frameTotal) return
                                if (!s.pendingFrames.isEmpty()) return
                                DecodeSession.finishWithStatus(s, 2)
                            } else {
                                if (DecodeSession.finishTriggered) return
                                if (s.result.decodeFrameCount < s.result.frameTotal) return
                                if (!s.pendingFrames.isEmpty()) return
                                DecodeSession.finishWithStatus(s, 2)
                            }
                        }
                    }
                }
            }
            // The frameTotal-th callback is skipped completely, because oi equals cnt and the
            // whole branch is inside cnt != oi.
            1 -> {
                val s = owner as VideoDecoder
                val oi = ++s.outputIndex
                val cnt = s.result.frameTotal
                DebugFlags.logEnabled
                if (cnt != oi) {
                    if (!s.outputEos && !s.stopped) {
                        if (bufferIndex >= 0) {
                            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                s.outputEos = true
                            }
                            if (info.size != 0) {
                                // The frame is rendered to the codec's output surface, and
                                // onBitmap only reports progress with a null image.
                                codec.releaseOutputBuffer(bufferIndex, true)
                                s.callback.onBitmap(null, s.result.decodeFrameCount, s.result.frameTotal)
                                // Until released is set, the count advances only while pts <
                                // durationUs and the count is below frameTotal-1. With frameTotal
                                // 100, a count of 98 becomes 99; the next frame sets released and
                                // leaves 99; every frame after that increments.
                                if (!s.released) {
                                    val pts = info.presentationTimeUs
                                    val dur = s.result.durationUs
                                    if (pts >= dur || s.result.decodeFrameCount >= s.result.frameTotal - 1) {
                                        s.released = true
                                    } else {
                                        s.result.decodeFrameCount++
                                    }
                                } else {
                                    s.result.decodeFrameCount++
                                }
                                // diff is how far decodeFrameCount runs ahead of encodeFrameCount
                                // on the same result object.
                                val diff = s.result.decodeFrameCount - s.result.encodeFrameCount
                                // Slow the decoder down the further it runs ahead of the encoder
                                try {
                                    // The delay is in microseconds. For high resolution, diff 25
                                    // gives 25*2000 = 50000 µs (50 ms) and diff 1 or less gives no
                                    // wait. Otherwise diff 25 gives (25-20)*1000 = 5000 µs, and 20
                                    // or less gives none.
                                    val delay = if (s.highResolution) {
                                        when {
                                            diff > 30 -> diff * 3000L
                                            diff > 20 -> diff * 2000L
                                            diff > 15 -> diff * 1500L
                                            diff > 10 -> diff * 1000L
                                            diff > 5 -> diff * 500L
                                            diff > 1 -> diff * 200L
                                            else -> 0L
                                        }
                                    } else {
                                        if (diff > 20) (diff - 20) * 1000L else 0L
                                    }
                                    if (delay > 0L) TimeUnit.MICROSECONDS.sleep(delay)
                                } catch (ex: Exception) {
                                    DebugFlags.logEnabled
                                }
                            } else {
                                // An empty buffer only sets released, and only once pts reaches
                                // durationUs or outputIndex reaches frameTotal.
                                if (s.released) return
                                val pts = info.presentationTimeUs
                                val dur = s.result.durationUs
                                if (pts < dur && s.outputIndex < s.result.frameTotal) return
                                s.released = true
                            }
                        }
                    }
                }
            }
            // Unlike kind 0, the frameTotal-th callback records timing and then still goes through
            // the normal processing below.
            2 -> {
                val s = owner as SurfaceDecodeSession
                val oi = ++s.outputIndex
                val cnt = s.result.frameTotal
                DebugFlags.logEnabled
                if (cnt == oi) {
                    s.endNanos = System.nanoTime()
                    s.result.testDuration = s.endNanos - s.startNanos
                }
                if (s.outputEos || s.stopped) {
                    val oe = s.outputEos
                    return
                }
                if (bufferIndex >= 0) {
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        val oldEos = s.outputEos
                        s.outputEos = true
                    }
                    if (info.size != 0) {
                        codec.releaseOutputBuffer(bufferIndex, true)
                        s.notifier.report(null, s.result.decodeFrameCount, s.result.frameTotal)
                        // The check comes before the increment. If decodeFrameCount starts at 0
                        // with frameTotal 100, finish happens on the 101st non-empty buffer, after
                        // that buffer has been rendered. finish runs before the notifier gets
                        // status 1.
                        if (!s.finishTriggered && s.result.decodeFrameCount >= s.result.frameTotal) {
                            SurfaceDecodeSession.finish(s)
                            s.notifier.complete(1)
                            return
                        }
                        s.result.decodeFrameCount++
                        if (s.result.decodeFrameCount == s.result.frameTotal - 10) {
                            // Same formula as the decode path but with a factor of 20. A ratio of
                            // 2.5 gives 50 ms, and the minimum is 20 ms.
                            val elapsed = System.nanoTime() - s.result.testBeginTime
                            val ratio = elapsed * 1.0 / 1.0001E7 / s.result.frameTotal
                            s.result.delayMillis = ((if (ratio < 1.0) 1.0 else ratio) * 20).toLong()
                            s.handler.post(s.runnable)
                        }
                    } else {
                        // A zero-size buffer completes with status 2 only once outputIndex has
                        // reached frameTotal and no finish has happened yet.
                        if (s.finishTriggered) return
                        if (s.outputIndex < s.result.frameTotal) return
                        SurfaceDecodeSession.finish(s)
                        s.notifier.complete(2)
                    }
                }
            }
            // Encoder output: each non-empty data buffer is written to the muxer and counted
            // toward frameTotal.
            3 -> {
                val s = owner as EncodeSession
                if (s.outputEos) return
                if (s.stopped) return
                // With no buffer to read, the index is handed back to the codec and the callback
                // ends.
                val buf = codec.getOutputBuffer(bufferIndex) ?: run {
                    codec.releaseOutputBuffer(bufferIndex, false)
                    return
                }
                val result = s.result
                val sz = info.size
                val fl = info.flags
                DebugFlags.logEnabled
                // The end-of-stream flag stops later callbacks through the guard above, but this
                // buffer is still written if it holds data.
                if (fl and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    s.outputEos = true
                }
                if (sz != 0) {
                    // Codec-config buffers add to encodeFrameCount but are not written to the
                    // muxer and do not trigger onSizeChanged.
                    if (fl and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        result.encodeFrameCount++
                    } else {
                        // Fallback start of the muxer, using the session's own format, when
                        // onOutputFormatChanged has not started it and nothing has been counted. A
                        // config buffer arriving first makes the count nonzero, so this fallback
                        // then never runs.
                        if (!s.muxerStarted && result.encodeFrameCount == 0) {
                            s.muxerStarted = true
                            s.trackIndex = s.mMediaMuxer.addTrack(s.mMediaFormat)
                            s.mMediaMuxer.start()
                        }
                        // MediaMuxer only accepts samples after start(), so one of the two start
                        // paths must have run before the first data buffer.
                        s.mMediaMuxer.writeSampleData(s.trackIndex, buf, info)
                        result.encodeFrameCount++
                        s.dispatcher.onSizeChanged(result.encodeFrameCount, result.frameTotal)
                    }
                    codec.releaseOutputBuffer(bufferIndex, false)
                    // With frameTotal 100, the count reaching 90 sets a delay of at least 10 ms
                    // (the ratio times 10) and posts runnable, and reaching 100 finishes with
                    // status 1. A zero-size buffer finishes with status 2 whatever the count is.
                    if (result.encodeFrameCount < result.frameTotal) {
                        if (result.encodeFrameCount == result.frameTotal - 10) {
                            val elapsed = System.nanoTime() - result.testBeginTime
                            val ratio = elapsed * 1.0 / 1.0001E7 / result.frameTotal
                            result.delayMillis = ((if (ratio < 1.0) 1.0 else ratio) * 10).toLong()
                            s.handler.post(s.runnable)
                        }
                    } else {
                        EncodeSession.finish(s, 1)
                    }
                } else {
                    EncodeSession.finish(s, 2)
                }
            }
            else -> {
                // Same muxing as kind 3, with two differences: finishing is guarded by the
                // session's finishTriggered, and outputCount gates the status-2 finish.
                val s = owner as MuxSession
                if (s.outputEos) return
                if (s.stopped) return
                val buf = codec.getOutputBuffer(bufferIndex) ?: run {
                    codec.releaseOutputBuffer(bufferIndex, false)
                    return
                }
                // outputCount counts every callback that passes the guards, including zero-size
                // ones.
                val oc = ++s.outputCount
                val result = s.result
                val fc = result.frameTotal
                val sz = info.size
                val fl = info.flags
                DebugFlags.logEnabled
                if (fl and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    s.outputEos = true
                }
                if (sz != 0) {
                    if (fl and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        result.encodeFrameCount++
                        if (result.encodeFrameCount < fc) {
                            // Config buffers report progress only while the count is still below
                            // frameTotal.
                            s.dispatcher.onSizeChanged(result.encodeFrameCount, fc)
                        }
                    } else {
                        if (!s.muxerStarted && result.encodeFrameCount == 0) {
                            s.muxerStarted = true
                            s.trackIndex = s.mMediaMuxer.addTrack(s.mMediaFormat)
                            s.mMediaMuxer.start()
                        }
                        s.mMediaMuxer.writeSampleData(s.trackIndex, buf, info)
                        result.encodeFrameCount++
                        s.dispatcher.onSizeChanged(result.encodeFrameCount, result.frameTotal)
                    }
                    codec.releaseOutputBuffer(bufferIndex, false)
                    // finish runs before the dispatcher receives status 1. finishTriggered keeps a
                    // later buffer from finishing a second time.
                    if (!s.finishTriggered && s.result.encodeFrameCount >= s.result.frameTotal) {
                        MuxSession.finish(s)
                        s.dispatcher.onStatus(1)
                        return
                    }
                    // Ten frames before the end, the same formula as kind 3 with a factor of 10
                    // sets delayMillis and posts runnable.
                    if (s.result.encodeFrameCount == s.result.frameTotal - 10) {
                        val elapsed = System.nanoTime() - s.result.testBeginTime
                        val ratio = elapsed * 1.0 / 1.0001E7 / s.result.frameTotal
                        s.result.delayMillis = ((if (ratio < 1.0) 1.0 else ratio) * 10).toLong()
                        s.handler.post(s.runnable)
                    }
                } else {
                    // A zero-size buffer reports status 2 only when no finish has happened and at
                    // least frameTotal callbacks have arrived.
                    if (s.finishTriggered) return
                    if (oc < fc) return
                    MuxSession.finish(s)
                    s.dispatcher.onStatus(2)
                }
            }
        }
    }

    /**
     * Kind 1 keeps the new format on the VideoDecoder. Kind 3 and the last kind use it to add the
     * muxer track. Kinds 0 and 2 keep nothing.
     */
    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
        when (kind) {
            0 -> {
                format.toString()
                DebugFlags.logEnabled
            }
            1 -> {
                val s = owner as VideoDecoder
                s.outputFormat = format
                format.toString()
                DebugFlags.logEnabled
            }
            2 -> {
                format.toString()
                DebugFlags.logEnabled
            }
            3 -> {
                val s = owner as EncodeSession
                format.toString()
                DebugFlags.logEnabled
                // muxerStarted makes sure the track is added only once. Whichever runs first, this
                // callback or the output-buffer fallback, adds the track and starts the muxer,
                // because MediaMuxer rejects addTrack after start().
                if (!s.muxerStarted) {
                    s.muxerStarted = true
                    s.trackIndex = s.mMediaMuxer.addTrack(format)
                    s.mMediaMuxer.start()
                }
            }
            else -> {
                val s = owner as MuxSession
                format.toString()
                DebugFlags.logEnabled
                // Same one-time track setup as kind 3, using the format reported by the codec.
                if (!s.muxerStarted) {
                    s.muxerStarted = true
                    s.trackIndex = s.mMediaMuxer.addTrack(format)
                    s.mMediaMuxer.start()
                }
            }
        }
    }
}
