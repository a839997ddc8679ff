/*
 * Handles at most one decoded frame per run, taken from a queue of codec output buffers. It turns
 * the buffer's image into a bitmap, optionally records the frame's pixel count and a
 * CollectionFactory.dctHash value in the shared VideoTestResult, hands the bitmap to the callback
 * when rendering, and returns the buffer to the codec. It then checks for the last frame with an
 * empty queue, which marks decoding finished, submits the result and reports status 3. Ten frames
 * before the end it stores a delay and posts the delayed task. Any exception returns a taken
 * buffer and resubmits this task.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.os.Handler;

import com.android.module.graphics.video.model.VideoTestResult;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

public final class VideoFrameDecodeTask implements Runnable {
    public static final int DEFAULT_VALUE = 0;
    public final Context context;
    public final ExecutorService executor;
    public final MediaCodec codec;
    /**
     * When true, every frame becomes a bitmap and goes to the callback; when false, a bitmap is
     * made only if data is being recorded.
     */
    public final boolean renderFrames;
    /**
     * Enables storing each frame's size and hash in the result maps, keyed by frameIndex.
     */
    public final boolean recordFrameData;
    public final VideoTestResult result;
    public final LinkedBlockingQueue outputQueue;
    /**
     * The frame this task handles; it serves as the map key and is used to detect the final frame
     * and the tenth frame from the end.
     */
    public final int frameIndex;
    public final boolean extendedRun;
    public final Handler handler;
    public final Runnable delayedTask;
    public final TranscodeCallback callback;
    /**
     * The last bitmap made; in the record-only branch it is recycled after hashing, so it must not
     * be drawn afterwards.
     */
    public Bitmap bitmap;

    public VideoFrameDecodeTask(Context context, ExecutorService executorService, MediaCodec mediaCodec, boolean renderFrames, boolean recordFrameData, VideoTestResult videoTestResult, LinkedBlockingQueue linkedBlockingQueue, int frameIndex, boolean extendedRun, Handler handler, Runnable runnable, TranscodeCallback transcodeCallback) {
        this.context = context;
        this.executor = executorService;
        this.codec = mediaCodec;
        this.renderFrames = renderFrames;
        this.recordFrameData = recordFrameData;
        this.result = videoTestResult;
        this.outputQueue = linkedBlockingQueue;
        this.frameIndex = frameIndex;
        this.extendedRun = extendedRun;
        this.handler = handler;
        this.delayedTask = runnable;
        this.callback = transcodeCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VideoTestResult videoTestResult;
        OutputBuffer outputBuffer = null;
        try {
            // An empty queue skips the frame work but still runs the completion and delay checks
            // below.
            if (!this.outputQueue.isEmpty()) {
                outputBuffer = (OutputBuffer) this.outputQueue.remove();
                MediaCodec.BufferInfo bufferInfo = outputBuffer.bufferInfo;
                boolean debugEnabled = AppUtils2.enabled;
                // getOutputImage may return null, in which case nothing is recorded or reported
                // for this frame.
                Image outputImage = this.codec.getOutputImage(outputBuffer.outputBufferIndex);
                if (outputImage != null) {
                    if (this.renderFrames) {
                        System.currentTimeMillis();
                        this.bitmap = CollectionFactory.toBitmap(outputImage);
                        System.currentTimeMillis();
                        if (this.recordFrameData) {
                            HashMap<Integer, Long> sizes = this.result.renderFrameSize;
                            Integer index = Integer.valueOf(this.frameIndex);
                            Bitmap frame = this.bitmap;
                            // The width is widened to long before the multiply, so large frames do
                            // not overflow int: 1920 by 1080 stores 2073600.
                            sizes.put(index, Long.valueOf((long) (frame != null ? frame.getWidth() : -1) * (frame != null ? frame.getHeight() : -1)));
                            HashMap<Integer, Long> hashes = this.result.renderDctFrameHash;
                            Integer hashIndex = Integer.valueOf(this.frameIndex);
                            Bitmap hashedFrame = this.bitmap;
                            // Placeholder hash kept when hashing the frame fails.
                            long hash = 1229782938247303441L;
                            try {
                                hash = CollectionFactory.dctHash(hashedFrame);
                            } catch (Exception ignored) {
                            }
                            hashes.put(hashIndex, Long.valueOf(hash));
                        }
                        // Called for every rendered frame, whether or not data was recorded, with
                        // the frame index and the total count.
                        this.callback.onFrameDecoded(this.bitmap, this.frameIndex, this.result.frameTotal);
                    } else if (this.recordFrameData) {
                        this.bitmap = CollectionFactory.toBitmap(outputImage);
                        HashMap<Integer, Long> sizes = this.result.testFrameSize;
                        Integer index = Integer.valueOf(this.frameIndex);
                        Bitmap frame = this.bitmap;
                        // When no bitmap was made, the stored size is 0.
                        sizes.put(index, Long.valueOf((long) (frame != null ? frame.getWidth() : 0) * (frame != null ? frame.getHeight() : 0)));
                        HashMap<Integer, Long> hashes = this.result.testDctFrameHash;
                        Integer hashIndex = Integer.valueOf(this.frameIndex);
                        Bitmap hashedFrame = this.bitmap;
                        // A failed hash leaves 0 here, unlike the placeholder used in the
                        // rendering branch.
                        long hash = 0;
                        try {
                            hash = CollectionFactory.dctHash(hashedFrame);
                        } catch (Exception ignored) {
                        }
                        hashes.put(hashIndex, Long.valueOf(hash));
                        // Only this branch recycles; the rendering branch leaves its bitmap alive
                        // after passing it to the callback.
                        if (hashedFrame != null && !hashedFrame.isRecycled()) {
                            hashedFrame.recycle();
                        }
                    }
                }
                try {
                    // Released without rendering to a surface, with or without an image. A
                    // failed release is swallowed so the checks below still run.
                    this.codec.releaseOutputBuffer(outputBuffer.outputBufferIndex, false);
                } catch (Throwable ignored) {
                    boolean releaseDebug = AppUtils2.enabled;
                }
                this.result.testFrameSize.size();
                boolean sizeDebug = AppUtils2.enabled;
            }
            int frameTotal = this.result.frameTotal;
            this.outputQueue.size();
            boolean queueDebug = AppUtils2.enabled;
            if (this.extendedRun) {
                videoTestResult = this.result;
            } else {
                videoTestResult = this.result;
            }
            // Completion needs both an index of at least frameTotal - 1 and an empty queue: with
            // frameTotal 100, frame 99 completes only if no buffers remain queued. The static
            // DecodeSession flag is set before the result is submitted and status 3 is sent.
            if (this.frameIndex >= (this.extendedRun ? videoTestResult.frameTotal : videoTestResult.frameTotal) - 1 && this.outputQueue.isEmpty()) {
                DecodeSession.decodeFinished = true;
                AppUtils2.submitResult(this.context, this.result, this.extendedRun);
                this.callback.onStatus(3);
                return;
            }
            // Runs only for frame frameTotal - 10: with frameTotal 100, that is frame 90.
            if (this.frameIndex == this.result.frameTotal - 10) {
                long nanoTime = System.nanoTime();
                VideoTestResult testResult = this.result;
                // Elapsed nanoseconds since testBeginTime are scaled by a fixed divisor and then
                // divided by the frame count.
                double d = ((nanoTime - testResult.testBeginTime) * 1.0d) / 1.0001E7d;
                double total = testResult.frameTotal;
                double perFrame = d / total;
                // The per-frame value is clamped to at least 1, so the delay is at least 15: 0.4
                // gives 15, and 2.5 gives 37 after truncation.
                if (perFrame < 1.0d) {
                    perFrame = 1.0d;
                }
                long delay = (long) (perFrame * 15.0d);
                // The delay is stored on the shared result before the task is posted to the
                // handler.
                testResult.delayMillis = delay;
                this.handler.post(this.delayedTask);
            }
        } catch (Exception e) {
            // On failure a buffer already taken from the queue goes back to the codec, and the
            // task is queued again on the executor, if there is one.
            boolean retryDebug = AppUtils2.enabled;
            if (outputBuffer != null) {
                try {
                    // Release errors are swallowed so the resubmission below is still reached.
                    this.codec.releaseOutputBuffer(outputBuffer.outputBufferIndex, false);
                } catch (Throwable ignored) {
                }
            }
            Executor executor = this.executor;
            if (executor != null) {
                // The same task is resubmitted with the same frameIndex; a buffer already removed
                // from the queue is not put back, so the retry handles the next queued buffer or
                // only the checks.
                executor.execute(this);
            }
        }
    }
}
