/*
 * Sets up a hardware video decoder for one asset. The constructor finds the first video track with
 * MediaExtractor, fills in the test result's frame count and duration when they are missing, and
 * tunes the track format (bitrate for 1080- and 2160-line video, priority, operating rate, latency
 * and colour format). It then creates a MediaCodec for the track's mime type, but does not
 * configure or start it. It also starts a HandlerThread, creates a single-thread executor and
 * builds an input queue, none of which the constructor itself uses. Extraction failures are only
 * logged, and a codec creation failure goes to listener.onError, so the constructor does not throw
 * for either.
 */
package app.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.HandlerThread;

import com.android.module.graphics.video.model.VideoTestResult;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.math.MathKt;
import kotlin.text.StringsKt;

public final class AsyncVideoDecoder {
    public static final int INIT_MARKER = 0;
    public final int frameSize;
    /**
     * Build-fingerprint prefixes that are compared with Build.FINGERPRINT when the operating rate
     * is chosen.
     */
    public final String[] fingerprintWhitelist;
    public final MediaExtractor extractor;
    public final LinkedBlockingQueue inputQueue;
    public final VideoTestResult result;
    public final Dispatcher listener;
    public MediaFormat format;
    public MediaCodec codec;
    public int bufferIndex;
    public boolean ready;
    public final MediaFormat decoderFormat;
    public boolean closed;
    public boolean is4k;
    public volatile boolean inputDone;
    public volatile boolean outputDone;
    public final ExecutorService executor;
    public final HandlerThread handlerThread;

    public AsyncVideoDecoder(AssetFileDescriptor assetFileDescriptor, VideoTestResult videoTestResult, Dispatcher listener) {
        MediaFormat trackFormat;
        assetFileDescriptor.getClass();
        this.result = videoTestResult;
        this.listener = listener;
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.getClass();
        this.executor = singleThreadExecutor;
        extractor = new MediaExtractor();
        inputQueue = new LinkedBlockingQueue();
        fingerprintWhitelist = new String[]{"vivo/PD2020/PD2020:10", "vivo/PD1963/PD1963:10"};
        // The thread is started immediately, so each instance owns a running thread from
        // construction onward.
        HandlerThread handlerThread = new HandlerThread("y0");
        handlerThread.start();
        this.handlerThread = handlerThread;
        boolean debug = LogConfig.debug;
        // Stays -1 when no track qualifies, and is then passed unchanged to selectTrack and
        // getTrackFormat, both inside try blocks.
        int videoTrackIndex = -1;
        try {
            extractor.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
            int numTracks = extractor.getTrackCount();
            int trackIndex = 0;
            while (trackIndex < numTracks) {
                trackFormat = extractor.getTrackFormat(trackIndex);
                trackFormat.getClass();
                String mime = trackFormat.getString("mime");
                // The first track whose mime type passes StringsKt.K with "video/" is chosen, and
                // later tracks are not examined.
                if (mime != null && StringsKt.K(mime, "video/")) {
                    trackFormat.toString();
                    videoTrackIndex = trackIndex;
                    break;
                }
                trackIndex++;
            }
            if (videoTrackIndex < 0) {
                listener.onLog(assetFileDescriptor.getFileDescriptor().toString());
                Objects.toString(assetFileDescriptor.getFileDescriptor());
            }
            extractor.selectTrack(videoTrackIndex);
        } catch (Exception e) {
            listener.onLog(assetFileDescriptor.getFileDescriptor().toString());
        }
        try {
            trackFormat = extractor.getTrackFormat(videoTrackIndex);
            trackFormat.getClass();
        } catch (Throwable th) {
            // If the track format cannot be read, an empty MediaFormat is used instead.
            trackFormat = new MediaFormat();
        }
        decoderFormat = trackFormat;
        // A frame total or duration below 2 counts as missing. Default values of 453 frames and
        // 15,100,000 µs are set first. The frame count is then derived as durationUs × frame-rate
        // / 1,000,000, rounded, so 10,000,000 µs at 30 fps gives 300. If either key cannot be
        // read, the duration goes back to the default and the frame total stays at 453.
        if (videoTestResult.frameTotal < 2 || videoTestResult.durationUs < 2) {
            int frameTotal = 453;
            videoTestResult.frameTotal = 453;
            videoTestResult.durationUs = 15100000L;
            try {
                int fps = decoderFormat.getInteger("frame-rate");
                videoTestResult.durationUs = decoderFormat.getLong("durationUs");
                long durationUs = videoTestResult.durationUs;
                debug = LogConfig.debug;
                frameTotal = MathKt.roundToInt(durationUs * fps / 1000L / 1000.0f);
            } catch (Exception e3) {
                videoTestResult.durationUs = 15100000L;
            }
            videoTestResult.frameTotal = frameTotal;
        }
        // Only heights of 1080 and 2160 get an explicit bitrate: 1920×1080 gives 4 × 1080 × 1920 =
        // 8,294,400, and 3840×2160 gives 3 × 2160 × 3840 = 24,883,200. is4k is set to true only
        // for 2160.
        if (decoderFormat.containsKey("height") && decoderFormat.getInteger("height") == 1080) {
            is4k = false;
            MediaFormat mediaFormat = decoderFormat;
            mediaFormat.setInteger("bitrate", 4 * mediaFormat.getInteger("height") * decoderFormat.getInteger("width"));
        }
        if (decoderFormat.containsKey("height") && decoderFormat.getInteger("height") == 2160) {
            is4k = true;
            MediaFormat mediaFormat2 = decoderFormat;
            mediaFormat2.setInteger("bitrate", 3 * mediaFormat2.getInteger("height") * decoderFormat.getInteger("width"));
        }
        // For 1920×1080 this gives 1920 × 1080 × 1.5 = 3,110,400, truncated to int.
        frameSize = decoderFormat.containsKey("height") ? (int) (decoderFormat.getInteger("height") * decoderFormat.getInteger("width") * 1.5d) : 0;
        decoderFormat.setInteger("priority", 1);
        MediaFormat mediaFormat3 = decoderFormat;
        // Listed devices run at the stream's frame rate, all others at the highest operating rate
        int frameRate = 30;
        // If reading the stream's frame-rate throws, the empty catch leaves frameRate at its
        // starting value of 30.
        try {
            int length = fingerprintWhitelist.length;
            int fingerprintIndex = 0;
            while (true) {
                if (fingerprintIndex >= length) {
                    frameRate = 32767;
                    break;
                }
                String fingerprint = Build.FINGERPRINT;
                fingerprint.getClass();
                if (StringsKt.m(fingerprint, fingerprintWhitelist[fingerprintIndex])) {
                    frameRate = decoderFormat.getInteger("frame-rate");
                    break;
                }
                fingerprintIndex++;
            }
        } catch (Exception e4) {
        }
        mediaFormat3.setInteger("operating-rate", frameRate);
        decoderFormat.setInteger("latency", 0);
        String mime = decoderFormat.getString("mime");
        // A format without a mime type falls back to "video/avc", so a decoder can still be
        // requested.
        if (mime == null) {
            mime = "video/avc";
        }
        try {
            // The colour format comes from CodecProbe.getAvcVendorCode(). If decoder creation
            // throws, the error is passed to listener.onError and codec stays null.
            decoderFormat.setInteger("color-format", CodecProbe.getAvcVendorCode());
            MediaCodec createDecoderByType = MediaCodec.createDecoderByType(mime);
            createDecoderByType.getClass();
            codec = createDecoderByType;
            debug = LogConfig.debug;
        } catch (Exception e5) {
            debug = LogConfig.debug;
            listener.onError(e5);
        }
    }
}
