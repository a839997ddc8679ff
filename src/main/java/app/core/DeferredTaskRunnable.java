package app.core;

import android.content.Context;
import android.view.Surface;

import java.io.File;

/**
 * A Runnable whose work depends on kind. target holds the object that branch acts on and must have
 * the type that branch casts to.
 */
public final class DeferredTaskRunnable implements Runnable {

    public final byte kind;

    public final Object target;

    public DeferredTaskRunnable(byte kind, Object p2) {
        this.kind = kind;
        target = p2;
    }

    @Override
    public void run() {

        switch (kind) {
            case 0:
                // Polls by reposting itself while retries remain, using up one retry on each pass.
                if (!((ParallelDecodeStage) target).finished && (((ParallelDecodeStage) target).retries > 0)) {
                    int remaining = ((ParallelDecodeStage) target).retries - 1;
                    ((ParallelDecodeStage) target).retries = remaining;
                    ((ParallelDecodeStage) target).handler.postDelayed(this, ((ParallelDecodeStage) target).timing.getRetryDelay());
                } else {
                    // When finished, finish is skipped, but the pending callback is still removed.
                    if (!((ParallelDecodeStage) target).finished) {
                        ((ParallelDecodeStage) target).finish(4);
                    }

                    ((ParallelDecodeStage) target).handler.removeCallbacks(this);
                }
                return;
            case 1:
                // Unlike case 0, the else branch calls finish(4) even when finished is already
                // true. Cases 2 and 3 do the same.
                if (!((AudioDecoder) target).finished && (((AudioDecoder) target).retries > 0)) {
                    int remaining = ((AudioDecoder) target).retries - 1;
                    ((AudioDecoder) target).retries = remaining;
                    ((AudioDecoder) target).handler.postDelayed(this, ((AudioDecoder) target).timing.getRetryDelay());
                } else {
                    ((AudioDecoder) target).finish(4);
                    ((AudioDecoder) target).handler.removeCallbacks(this);
                }
                return;
            case 2:
                if (!((AsyncVideoEncoder) target).finished && (((AsyncVideoEncoder) target).retries > 0)) {
                    int remaining = ((AsyncVideoEncoder) target).retries - 1;
                    ((AsyncVideoEncoder) target).retries = remaining;
                    ((AsyncVideoEncoder) target).handler.postDelayed(this, ((AsyncVideoEncoder) target).timing.getRetryDelay());
                } else {
                    ((AsyncVideoEncoder) target).finish(4);
                    ((AsyncVideoEncoder) target).handler.removeCallbacks(this);
                }
                return;
            case 3:
                // This branch uses released and retryCount, and it posts on mainHandler.
                if (!((VideoEncoder) target).released && (((VideoEncoder) target).retryCount > 0)) {
                    int remaining = ((VideoEncoder) target).retryCount - 1;
                    ((VideoEncoder) target).retryCount = remaining;
                    ((VideoEncoder) target).mainHandler.postDelayed(this, ((VideoEncoder) target).benchmark.getRetryDelay());
                } else {
                    ((VideoEncoder) target).finish(4);
                    ((VideoEncoder) target).mainHandler.removeCallbacks(this);
                }
                return;
            case 4: {
                // Clears the internal and external file and cache directories; failures are ignored.
                Context context = (Context) target;

                try {
                    BenchmarkHelper.deleteDirectory(BenchmarkHelper.getFilesPath(context));
                } catch (Exception e) {
                    // The catch only reads these fields and drops the exception, so a failure here
                    // never stops the next directory from being cleared.
                    Surface surface = BenchmarkHelper.surface;
                    boolean enabled = DebugFlags.debugMode;
                }

                try {
                    BenchmarkHelper.deleteDirectory(context.getCacheDir().getAbsolutePath());
                } catch (Exception e) {
                    Surface surface = BenchmarkHelper.surface;
                    boolean enabled = DebugFlags.debugMode;
                }

                try {
                    File externalFilesDir = context.getExternalFilesDir(null);
                    // This is null when shared storage is unavailable, and then the directory is
                    // skipped.
                    if (externalFilesDir != null) {
                        BenchmarkHelper.deleteDirectory(externalFilesDir.getAbsolutePath());
                    }
                } catch (Exception e) {
                    Surface surface = BenchmarkHelper.surface;
                    boolean enabled = DebugFlags.debugMode;
                }

                try {
                    File externalCacheDir = context.getExternalCacheDir();
                    if (externalCacheDir != null) {
                        BenchmarkHelper.deleteDirectory(externalCacheDir.getAbsolutePath());
                    }
                } catch (Exception e) {
                    Surface surface = BenchmarkHelper.surface;
                    boolean enabled = DebugFlags.debugMode;
                }
                break;
            }
            default:
                break;
        }

    }
}
