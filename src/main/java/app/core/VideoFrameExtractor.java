/*
 * Decodes a video track frame by frame with MediaCodec and copies each decoded YUV image into an
 * NV21 byte array. Toolkit then turns the array into a Bitmap, which goes to the ProgressReporter
 * together with its frame index. The decoder reads samples from the given extractor, so the video
 * track, found with AsyncVideoDecoder.findVideoTrack, must already be selected on it. When the stream ends, the
 * frame count, the total run time and the accumulated decode time go into preferences under keys
 * built from the pixel count, and the reporter gets onFinished(0).
 */
package app.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;

import com.google.android.renderscript.Toolkit;
import com.google.android.renderscript.YuvFormat;

import java.nio.ByteBuffer;

import kotlin.text.StringsKt;

public final class VideoFrameExtractor {
    public final Context context;
    /**
     * Running total of the nanoseconds from queueing input to receiving an output buffer.
     * decodeFrames adds to it but never resets it, so a second call continues from the earlier
     * total.
     */
    public long decodeNanos;
    public ProgressReporter listener;
    /**
     * Passed unchanged to onFrame with every bitmap, and nothing here changes it from 1.
     */
    public int frameStep = 1;
    public static final int DEFAULT_FLAGS = 0;

    public VideoFrameExtractor(AssetFileDescriptor assetFileDescriptor, Context context) {
        this.context = context;
    }

    public final void decodeFrames(MediaCodec mediaCodec, MediaExtractor mediaExtractor, MediaFormat mediaFormat) {
        int videoWidth = mediaFormat.getInteger("width");
        int videoHeight = mediaFormat.getInteger("height");
        boolean debug = DebugFlags.enabled;
        // Configured with no surface, so decoded frames stay in output buffers that getOutputImage
        // can read. Flags 0 configures a decoder, not an encoder.
        mediaCodec.configure(mediaFormat, null, null, 0);
        mediaCodec.start();
        long startNanos = SystemClock.elapsedRealtimeNanos();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean outputDone = false;
        int frameIndex = 0;
        boolean inputDone = false;
        // Each pass feeds at most one input sample and then waits up to 10 ms for one output
        // buffer, so a decoder that needs several samples before its first frame gets them. The
        // loop ends only on an output buffer that carries the end-of-stream flag, so after
        // inputDone the passes just drain the remaining outputs.
        while (!outputDone) {
            long stepStartNanos = SystemClock.elapsedRealtimeNanos();
            if (!inputDone) {
                // A timeout of -1 waits with no limit for a free input buffer.
                int inputIndex = mediaCodec.dequeueInputBuffer(-1L);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputIndex);
                    // A null input buffer counts as end of input: a size of -1 queues the
                    // end-of-stream marker.
                    int sampleSize = inputBuffer != null ? mediaExtractor.readSampleData(inputBuffer, 0) : -1;
                    if (sampleSize < 0) {
                        // No more samples: queue an end-of-stream buffer.
                        mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0L, 4);
                        inputDone = true;
                    } else {
                        long sampleTime = mediaExtractor.getSampleTime();
                        // Restarts the step timer right before queueing, so the time spent reading
                        // the sample is not counted as decode time.
                        stepStartNanos = SystemClock.elapsedRealtimeNanos();
                        mediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, 0);
                        debug = DebugFlags.enabled;
                        // Moves to the next sample; past the last one, readSampleData returns a
                        // negative size and input ends.
                        mediaExtractor.advance();
                    }
                    if (inputBuffer != null) {
                        inputBuffer.clear();
                    }
                }
            }
            // Negative results, such as a timeout or a format-change notice, skip frame handling,
            // and the loop goes on.
            int outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000L);
            debug = DebugFlags.enabled;
            if (outputIndex >= 0) {
                this.decodeNanos = SystemClock.elapsedRealtimeNanos() - stepStartNanos + this.decodeNanos;
                // Flag 4 marks the end of the stream.
                if ((bufferInfo.flags & 4) != 0) {
                    outputDone = true;
                }
                // A buffer with no data, such as a bare end-of-stream buffer, yields no frame and
                // is not counted.
                if (bufferInfo.size != 0) {
                    ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputIndex);
                    Image outputImage = mediaCodec.getOutputImage(outputIndex);
                    if (outputImage != null) {
                        // Size of a full NV21 frame. For a 12-bit-per-pixel 640x480 image:
                        // 640*480*12/8 = 460800 bytes, that is a 307200-byte Y plane plus 153600
                        // interleaved chroma bytes.
                        int frameSize = (outputImage.getWidth() * outputImage.getHeight() * ImageFormat.getBitsPerPixel(outputImage.getFormat())) / 8;
                        byte[] nv21 = new byte[frameSize];
                        Rect rect = new Rect(0, 0, outputImage.getWidth(), outputImage.getHeight());
                        Image.Plane[] planes = outputImage.getPlanes();
                        int planeIndex = 0;
                        // Copies Y as-is, then interleaves V and U planes into NV21 order.
                        for (Image.Plane plane : planes) {
                            int nextPlaneIndex = planeIndex + 1;
                            int outputStride = 2;
                            copyPlane:
                            {
                                // Plane 0 is copied tightly from offset 0. Plane 1 fills the odd
                                // slots from w*h+1 and plane 2 the even slots from w*h, both with
                                // outputStride 2. For a 4x2 image, plane 2 lands at 8 and 10 and
                                // plane 1 at 9 and 11. Any further plane is skipped.
                                int offset;
                                if (planeIndex == 0) {
                                    outputStride = 1;
                                    offset = 0;
                                } else if (planeIndex == 1) {
                                    offset = outputImage.getWidth() * outputImage.getHeight() + 1;
                                } else if (planeIndex == 2) {
                                    offset = outputImage.getWidth() * outputImage.getHeight();
                                } else {
                                    break copyPlane;
                                }
                                ByteBuffer buffer = plane.getBuffer();
                                int rowStride = plane.getRowStride();
                                int pixelStride = plane.getPixelStride();
                                // Chroma planes have half the resolution in each direction, so the
                                // crop rectangle is halved: 640x480 becomes 320x240.
                                Rect planeRect = planeIndex == 0 ? rect : new Rect(rect.left / 2, rect.top / 2, rect.right / 2, rect.bottom / 2);
                                int planeWidth = planeRect.width();
                                int planeHeight = planeRect.height();
                                byte[] rowBuffer = new byte[plane.getRowStride()];
                                // A tight copy moves planeWidth bytes per row. Otherwise the read
                                // runs from the first sample to the last one,
                                // (planeWidth-1)*pixelStride+1 bytes, for example 319*2+1 = 639
                                // for 320 samples with pixelStride 2.
                                int rowLength = (pixelStride == 1 && outputStride == 1) ? planeWidth : ((planeWidth - 1) * pixelStride) + 1;
                                for (int row = 0; row < planeHeight; row++) {
                                    // Seeks to the first sample of this row inside the crop
                                    // rectangle; with left and top at 0 this is row*rowStride.
                                    buffer.position((pixelStride * planeRect.left) + ((planeRect.top + row) * rowStride));
                                    if (pixelStride == 1 && outputStride == 1) {
                                        buffer.get(nv21, offset, rowLength);
                                        offset += rowLength;
                                    } else {
                                        buffer.get(rowBuffer, 0, rowLength);
                                        for (int column = 0; column < planeWidth; column++) {
                                            // Takes every pixelStride-th byte of the row and
                                            // writes the bytes outputStride apart.
                                            nv21[offset] = rowBuffer[column * pixelStride];
                                            offset += outputStride;
                                        }
                                    }
                                }
                            }
                            planeIndex = nextPlaneIndex;
                        }
                        // The filled NV21 array and the image size go to Toolkit.a.a, which
                        // returns the Bitmap for this frame.
                        Bitmap bitmap = Toolkit.a.a(nv21, outputImage.getWidth(), outputImage.getHeight(), YuvFormat.NV21);
                        ProgressReporter progressReporter = this.listener;
                        if (progressReporter != null) {
                            // frameIndex counts the non-empty buffers before this one, so the
                            // first frame is 0.
                            progressReporter.onFrame(bitmap, frameIndex, this.frameStep);
                        }
                    }
                    // Counts every non-empty output buffer, including any for which getOutputImage
                    // returned null.
                    frameIndex++;
                    // Passing false returns the buffer without rendering it, matching the
                    // surface-less configuration.
                    mediaCodec.releaseOutputBuffer(outputIndex, false);
                }
            }
            System.gc();
        }
        long endNanos = SystemClock.elapsedRealtimeNanos();
        int pixelCount = videoWidth * videoHeight;
        // Stores the frame count under a key built from the pixel count; for 1920x1080 the key is
        // "sr2073600_OutputFrames".
        DebugFlags.getPreferences(this.context).edit().putInt("sr" + pixelCount + "_OutputFrames", frameIndex).apply();
        // Wall time of the whole decode, in nanoseconds, under a key that TextUtil.concat builds
        // from "sr", the pixel count and "_RunTime".
        DebugFlags.getPreferences(this.context).edit().putLong(TextUtil.concat("sr", pixelCount, "_RunTime"), endNanos - startNanos).apply();
        long totalDecodeNanos = this.decodeNanos;
        // Stores the accumulated decodeNanos, which includes any total left from earlier calls.
        DebugFlags.getPreferences(this.context).edit().putLong(TextUtil.concat("sr", pixelCount, "_VideoDecode"), totalDecodeNanos).apply();
        ProgressReporter progressReporter2 = this.listener;
        if (progressReporter2 != null) {
            progressReporter2.onFinished(0);
        }
    }
}
