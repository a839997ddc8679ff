/*
 * Prepares an H.264 encoder and an MP4 muxer that write to a given path, then scores the run once
 * it finishes. The constructor deletes any old output file, records whether the device lists an
 * H.264 encoder, and builds a surface-input format. Any setup failure goes to the callback's
 * onError instead of being thrown. finish computes a frame-rate score from the VideoTestResult,
 * writes it and a resolution scale as text files, and reports the given code through onProgress.
 */
package app.core;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.android.module.graphics.video.model.VideoTestResult;
import com.android.module.graphics.video.model.VideoTypes;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;


public final class VideoEncoder {
    public volatile boolean finished;
    public volatile int trackIndex;
    public boolean muxerStarted;
    public boolean encoderStarted;
    public boolean endOfStream;
    public Surface inputSurface;
    /** Whether the input surface is a persistent one, which setInputSurface requires. */
    public boolean usePersistentSurface = true;
    /** Set when the codec could not be set up. */
    public boolean hasError;
    /** Keeps the end of input back while the decoder still has frames to come. */
    public volatile boolean holdEndOfStream = true;
    public volatile boolean released;
    public final Context context;
    public final int width;
    public final int height;
    public final VideoTestResult benchmark;
    public final DispatchHolder callback;
    public final ExecutorService executor;
    public final LinkedBlockingQueue queue;
    public boolean hasH264Encoder;
    public final HandlerThread handlerThread;
    public final Handler mainHandler;
    public int retryCount;
    public final DeferredTaskRunnable drainTask;
    public MediaMuxer muxer;
    public MediaCodec encoder;
    public MediaFormat format;

    public VideoEncoder(Context context, String path, int width, int height, VideoTestResult videoTestResult, DispatchHolder callback) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.benchmark = videoTestResult;
        this.callback = callback;
        // A single-thread executor, a started HandlerThread, a handler on the main looper and a
        // DeferredTaskRunnable bound to this encoder are created before the setup that can fail.
        this.executor = Executors.newSingleThreadExecutor();
        this.queue = new LinkedBlockingQueue<>();
        this.hasH264Encoder = true;
        HandlerThread thread = new HandlerThread("VideoEncoderWithSurface");
        thread.start();
        this.handlerThread = thread;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.retryCount = 10;
        this.drainTask = new DeferredTaskRunnable((byte) 3, this);
        // If anything below throws, muxer, encoder or format can stay null while the object is
        // still constructed.
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            List list = CodecSupport.INSTANCE.getEncoders(VideoTypes.H264);
            // A null encoder list counts as zero, making hasH264Encoder false. The encoder below
            // is still created by MIME type.
            this.hasH264Encoder = (list != null ? list.size() : 0) > 0;
            this.muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            this.encoder = MediaCodec.createEncoderByType("video/avc");
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            // Frames come from an input surface.
            format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Bitrate is three bits per pixel per second, e.g. 1280x720 gives 2,764,800.
            format.setInteger("bitrate", width * height * 3);
            // In MediaFormat, priority 1 means best effort rather than real time.
            format.setInteger("priority", 1);
            format.setInteger("frame-rate", 30);
            // The highest operating-rate hint.
            format.setInteger("operating-rate", Short.MAX_VALUE);
            // The key-frame interval is in seconds, so at 30 fps a key frame is requested every 30
            // frames.
            format.setInteger("i-frame-interval", 1);
            format.setInteger("latency", 0);
            format.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            format.setInteger("complexity", 2);
            this.format = format;
        } catch (Exception e) {
            this.callback.onError(e);
        }
    }

    public final void finish(int code) {
        // released makes only the first call record and write results; later calls return at once.
        if (this.released) {
            return;
        }
        this.released = true;
        // Elapsed time is the current realtime clock minus the stored start, both in nanoseconds.
        this.benchmark.setElapsedNanos(SystemClock.elapsedRealtimeNanos() - this.benchmark.getStartNanos());
        VideoTestResult videoTestResult = this.benchmark;
        CodecSupport codecSupport = CodecSupport.INSTANCE;
        // Weight is 2000 when the device can encode 4K H.264, else 200.
        int weight = codecSupport.supports4kOnDevice(context, VideoTypes.H264) ? 2000 : 200;
        // 921600 = 1280 x 720 reference pixel count
        double scale = videoTestResult.getPixelCount() == 1L ? 1.0d : videoTestResult.getPixelCount() / 921600.0d;
        // A pixel count of 1 keeps scale at 1.0, while 1920x1080 gives 2,073,600 / 921,600 = 2.25.
        // Dropped frames are total minus encoded frames.
        int dropped = videoTestResult.getTotalFrames() - videoTestResult.getEncodedFrames();
        String name = videoTestResult.getName();
        int area = videoTestResult.getHeight() * videoTestResult.getWidth();
        // File names join "as", the name with slashes removed, and the area. For example, name
        // "a/b" at 1280x720 gives "asab921600_VideoEditRenderSizeScale" in the files directory.
        codecSupport.writeText(codecSupport.getFilesDirPath(context) + File.separator + "as" + name.replace("/", "") + area + "_VideoEditRenderSizeScale", String.valueOf(scale));
        // The duration in nanoseconds is divided down to seconds to get frames per second, then
        // dropped frames are subtracted. For example, 300 frames in 10 s with none dropped, weight
        // 200 and scale 2.25 gives (30 - 0) x 200 x 2.25 = 13,500. A zero duration makes the rate
        // infinite.
        double score = (videoTestResult.getEncodedFrames() / (videoTestResult.getDurationNanos() / 1E06 / 1000.0) - dropped) * weight * scale;
        codecSupport.writeText(codecSupport.getFilesDirPath(context) + File.separator + "as" + name.replace("/", "") + area + "_VideoEditScore", String.valueOf((float) score));
        // Progress is reported only after both files are written.
        this.callback.onProgress(code);
    }
}
