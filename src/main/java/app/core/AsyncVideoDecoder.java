/*
 * The constructor prepares a video decode from an asset. It opens the asset in a MediaExtractor
 * and selects the first matching video track. It fills in frame count and duration on the shared
 * VideoTestResult when they are missing. It then tunes the track format (bitrate, priority,
 * operating rate, latency, colour format) and creates a MediaCodec decoder for the track's MIME
 * type. Most failures go to the listener or are replaced by defaults instead of being thrown, and a
 * failed codec creation leaves decoder null. The queue, executor and handler thread are created
 * here, but the constructor does not drive them.
 */
package app.core;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Process;

import com.android.module.graphics.video.model.VideoTestResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.math.MathKt;

public final class AsyncVideoDecoder {
    public final VideoTestResult result;
    public volatile boolean outputEnded;
    public MediaCodec codec;
    public final DispatchHolder listener;
    public final ExecutorService executor;
    public final LinkedBlockingQueue pending;
    public volatile boolean inputEnded;
    public final MediaFormat format;
    public int errorCount;
    public boolean paused;
    public volatile boolean released;
    /** Frames decoded so far. */
    public int frameIndex;
    /**
     * Set true only for 2160-line input and false for 1080-line input; for other heights it keeps
     * its default false.
     */
    public boolean is4k;
    /**
     * Computed as height * width * 1.5, truncated to int; for example 1920x1080 gives 3,110,400.
     */
    public final int frameBufferSize;
    public final HandlerThread handlerThread;
    public final MediaExtractor extractor;
    /**
     * Build fingerprint fragments; a matching device gets the track's own frame rate as its
     * operating rate instead of Short.MAX_VALUE.
     */
    public final String[] blockedModels;
    public static final int initialFlag = 0;
    public MediaFormat selectedFormat;

    /**
     * Returns the index of the first track whose non-null mime starts with "video/". Returns -1
     * when no track matches, including when there are no tracks.
     */
    public static int findVideoTrack(MediaExtractor mediaExtractor) {
        int trackCount = mediaExtractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
            String mime = trackFormat.getString("mime");
            if (mime != null && mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    public AsyncVideoDecoder(AssetFileDescriptor afd, VideoTestResult result, DispatchHolder listener) {
        this.result = result;
        this.listener = listener;
        this.executor = Executors.newSingleThreadExecutor();
        this.extractor = new MediaExtractor();
        this.pending = new LinkedBlockingQueue();
        this.blockedModels = new String[]{"vivo/PD2020/PD2020:10", "vivo/PD1963/PD1963:10"};
        // From API 28 the thread starts at video priority; on older versions it starts at the
        // default priority.
        if (Build.VERSION.SDK_INT >= 28) {
            HandlerThread handlerThread = new HandlerThread("c1", Process.THREAD_PRIORITY_VIDEO);
            handlerThread.start();
            this.handlerThread = handlerThread;
        } else {
            HandlerThread defaultThread = new HandlerThread("c1");
            defaultThread.start();
            this.handlerThread = defaultThread;
        }
        // Stays -1 if no track matches; that -1 is still passed to selectTrack and getTrackFormat
        // below.
        int videoTrackIndex = -1;
        try {
            this.extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            int trackCount = this.extractor.getTrackCount();
            int trackIndex = 0;
            while (trackIndex < trackCount) {
                MediaFormat trackFormat = this.extractor.getTrackFormat(trackIndex);
                String mime = trackFormat.getString("mime");
                // The loop stops at the first track whose mime starts with "video/", so any later
                // video tracks are ignored.
                if (mime != null && mime.startsWith("video/")) {
                    videoTrackIndex = trackIndex;
                    break;
                }
                trackIndex++;
            }
            // With no match, the descriptor text is logged and selectTrack(-1) still runs; any
            // exception from it is caught below and logged the same way.
            if (videoTrackIndex < 0) {
                this.listener.onStringReady(afd.getFileDescriptor().toString());
            }
            this.extractor.selectTrack(videoTrackIndex);
        } catch (Exception e) {
            this.listener.onStringReady(afd.getFileDescriptor().toString());
        }
        MediaFormat selectedTrackFormat;
        try {
            selectedTrackFormat = this.extractor.getTrackFormat(videoTrackIndex);
        } catch (Throwable e) {
            // An invalid index leaves an empty MediaFormat; the size reads further down then see
            // no height, and the frame buffer size stays 0.
            selectedTrackFormat = new MediaFormat();
        }
        this.format = selectedTrackFormat;
        // When either stored value is below 2, the defaults are 453 frames over 15,100,000 µs, and
        // then the count is recomputed from the track format.
        if (this.result.getFrameCount() < 2 || this.result.getDurationUs() < 2) {
            int frameCount = 453;
            this.result.setFrameCount(453);
            this.result.setDurationUs(15100000L);
            VideoTestResult videoTestResult = this.result;
            try {
                int frameRate = this.format.getInteger("frame-rate");
                this.result.setDurationUs(this.format.getLong("durationUs"));
                // Multiplies first, divides by 1000 as a long, then by 1000.0f; for example
                // 10,000,000 µs at 30 fps gives 300,000 then 300.0, so 300 frames.
                frameCount = MathKt.roundToInt(this.result.getDurationUs() * frameRate / 1000L / 1000.0f);
            } catch (Exception e) {
                // A missing frame-rate or duration key puts the default duration back and leaves
                // frameCount at 453.
                this.result.setDurationUs(15100000L);
            }
            videoTestResult.setFrameCount(frameCount);
        }
        // 1080-line input gets bitrate width * height * 4, so 1920x1080 gives 8,294,400.
        if (this.format.containsKey("height") && this.format.getInteger("height") == 1080) {
            this.is4k = false;
            this.format.setInteger("bitrate", this.format.getInteger("width") * this.format.getInteger("height") * 4);
        }
        // 2160-line input gets width * height * 3, so 3840x2160 gives 24,883,200.
        if (this.format.containsKey("height") && this.format.getInteger("height") == 2160) {
            this.is4k = true;
            this.format.setInteger("bitrate", this.format.getInteger("width") * this.format.getInteger("height") * 3);
        }
        this.frameBufferSize = this.format.containsKey("height") ? (int) (this.format.getInteger("height") * this.format.getInteger("width") * 1.5) : 0;
        this.format.setInteger("priority", 1);
        // Ends at Short.MAX_VALUE when no fragment matches, or at the track frame rate on the first match;
        // it stays 30 only if the loop throws.
        int operatingRate = 30;
        try {
            String[] models = this.blockedModels;
            int length = models.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    operatingRate = Short.MAX_VALUE;
                    break;
                }
                String model = models[index];
                String fingerprint = Build.FINGERPRINT;
                // The first fragment for which fingerprint.contains(model) is true picks the
                // track's frame-rate value.
                if (fingerprint.contains(model)) {
                    operatingRate = this.format.getInteger("frame-rate");
                    break;
                }
                index++;
            }
        } catch (Exception e) {
            // Keeps the last chosen operating rate.
        }
        this.format.setInteger("operating-rate", operatingRate);
        this.format.setInteger("latency", 0);
        String mime = this.format.getString("mime");
        // Falls back to "video/avc" when the format has no mime, such as the empty fallback
        // format.
        if (mime == null) {
            mime = "video/avc";
        }
        try {
            // The colour format is written into the format before the codec is created; if
            // creation throws, codec stays null and the exception goes to listener.onError.
            this.format.setInteger("color-format", CodecSupport.INSTANCE.getAvcVendorCode());
            this.codec = MediaCodec.createDecoderByType(mime);
        } catch (Exception e) {
            this.listener.onError(e);
        }
    }

    /** Stops decoding and releases the codec, the extractor and the callback thread. */
    public void release() {
        this.released = true;
        if (this.codec != null) {
            try {
                this.codec.stop();
            } catch (Exception e) {
                // already stopped
            }
            this.codec.release();
        }
        this.extractor.release();
        this.handlerThread.quitSafely();
    }
}
