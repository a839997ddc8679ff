/*
 * Task that handles one queued MediaCodec output buffer during a video test run. run takes the
 * next buffer, turns the codec's output image into a bitmap when needed, and records size and hash
 * metrics in the VideoTestResult. It notifies the listener and returns the buffer to the codec. It
 * then either finishes the test, when this frame index has reached the last frame and the queue is
 * empty, or, ten frames before the end, derives a frame delay from elapsed time and posts
 * retryTask to the handler. On an exception it returns a taken buffer and, when an executor is
 * set, runs itself again there.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.SystemClock;

import app.media.OutputBuffer;
import com.android.module.graphics.video.model.VideoTestResult;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

public final class VideoFrameProcessor implements Runnable {
    public static final int DEFAULT_MODE = 0;

    public final Context context;
    public final ExecutorService executor;
    public final MediaCodec codec;
    /**
     * When true, each image becomes a bitmap kept in frame and passed to the listener; when false,
     * conversion happens only for metrics.
     */
    public final boolean decodeFrames;
    /**
     * Enables per-frame pixel count and hash; decodeFrames decides which result maps receive them.
     */
    public final boolean computeMetrics;
    public final VideoTestResult result;
    public final LinkedBlockingQueue<OutputBuffer> outputQueue;
    public final FrameListener listener;
    /**
     * Fixed per task and unrelated to which buffer is dequeued; it alone drives the finish and
     * delay checks.
     */
    public final int frameIndex;
    public final boolean lastRun;
    public final Handler handler;
    public final Runnable retryTask;

    /**
     * In metrics-only mode this bitmap is recycled after hashing, so it must not be drawn
     * afterwards.
     */
    public Bitmap frame;

    public VideoFrameProcessor(Context context, ExecutorService executor, MediaCodec codec, boolean decodeFrames,
                         boolean computeMetrics, VideoTestResult result, LinkedBlockingQueue<OutputBuffer> outputQueue,
                         int frameIndex, boolean lastRun, Handler handler, Runnable retryTask, FrameListener listener) {
        this.context = context;
        this.executor = executor;
        this.codec = Objects.requireNonNull(codec);
        this.decodeFrames = decodeFrames;
        this.computeMetrics = computeMetrics;
        this.result = result;
        this.outputQueue = Objects.requireNonNull(outputQueue);
        this.frameIndex = frameIndex;
        this.lastRun = lastRun;
        this.handler = Objects.requireNonNull(handler);
        this.retryTask = Objects.requireNonNull(retryTask);
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Declared outside the try so the catch can return a buffer already removed from the
        // queue.
        OutputBuffer next = null;
        try {
            // An empty queue skips the frame work but still runs the finish and delay checks
            // below.
            if (!outputQueue.isEmpty()) {
                next = outputQueue.remove();
                Image image = codec.getOutputImage(next.getOutputBufferId());
                // Metrics happen only when the codec returns an image; the buffer goes back to the
                // codec either way.
                if (image != null) {
                    if (decodeFrames) {
                        this.frame = ByteCodec.toBitmap(image);
                        if (computeMetrics) {
                            // With no bitmap each side counts as -1, so the stored size is -1 * -1
                            // = 1; the metrics-only branch uses 0 and stores 0.
                            long width = frame != null ? frame.getWidth() : -1;
                            result.getDecodedFrameSizes().put(frameIndex, width * (frame != null ? frame.getHeight() : -1));
                            // If hashing throws, this default is stored instead.
                            long hash = 1229782938247303441L;
                            try {
                                hash = ByteCodec.hashBitmap(frame);
                            } catch (Exception ignored) {
                            }
                            result.getDecodedFrameHashes().put(frameIndex, hash);
                        }
                        // The listener receives the bitmap even when it is null, with this frame
                        // index and the total frame count.
                        listener.onFrameDecoded(frame, frameIndex, result.getFrameCount());
                    } else {
                        if (computeMetrics) {
                            frame = ByteCodec.toBitmap(image);
                            long width = frame != null ? frame.getWidth() : 0;
                            result.getFrameSizes().put(frameIndex, width * (frame != null ? frame.getHeight() : 0));
                            long hash = 0L;
                            try {
                                hash = ByteCodec.hashBitmap(frame);
                            } catch (Exception ignored) {
                            }
                            result.getFrameHashes().put(frameIndex, hash);
                            // Recycled here because nothing else receives the bitmap in this mode.
                            if (frame != null && !frame.isRecycled()) {
                                frame.recycle();
                            }
                        }
                    }
                }
                try {
                    // Passing false releases the buffer without rendering it; a failure here is
                    // ignored so the checks below still run.
                    codec.releaseOutputBuffer(next.getOutputBufferId(), false);
                } catch (Throwable t) { }
            }
            // Example: with 300 frames progressEnd is 299, so the test finishes once frameIndex is
            // 299 or more and the queue is empty.
            final int progressEnd = result.getFrameCount() - 1;
            // The test ends only when this frame index has reached the last frame and the queue
            // is drained; the codec callback then no longer finishes the stage itself.
            if (frameIndex >= progressEnd && outputQueue.isEmpty()) {
                ParallelDecodeStage.pendingFlush = true;
                DebugFlags.onTestFinished(context, result, lastRun);
                listener.onProgress(3);
                // Returning skips the delay step, which only matters ten frames before the end.
                return;
            }
            // Example: with 300 frames this fires only for frameIndex 290.
            if (frameIndex == result.getFrameCount() - 10) {
                long t1 = SystemClock.elapsedRealtimeNanos();
                // Example: 2e9 ns elapsed gives 2e9 / 1.0001E07 ≈ 199.98; over 300 frames that is
                // about 0.67, raised to 1, so the delay is 15.
                double elapsed = ((double) (t1 - result.getStartTimeNanos())) * 1.0d / 1.0001E07;
                double perFrame = elapsed / ((double) result.getFrameCount());
                double delay = perFrame < 1.0d ? 1.0d : perFrame;
                result.setFrameDelay((long) (delay * 15.0));
                handler.post(retryTask);
            }
        } catch (Exception e) {
            // A buffer already taken from the queue goes back to the codec; any exception re-runs
            // this same task on the executor when one was supplied.
            if (next != null) {
                try {
                    codec.releaseOutputBuffer(next.getOutputBufferId(), false);
                } catch (Throwable t) {
                }
            }
            // Without an executor the failure is dropped and the task does not run again.
            if (executor != null) {
                // The same instance runs again with the same frameIndex and takes the next buffer
                // from the queue.
                executor.execute(this);
            }
        }
    }
}
