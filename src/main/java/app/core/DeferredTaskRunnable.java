/*
 * Runnable whose kind picks one of five jobs on target. Kinds 0 to 3 poll with retries: each run
 * either reposts itself on the target's handler after the target's retry delay, spending one
 * retry, or, once the target is finished (released for VideoEncoder) or out of retries, removes
 * its pending callbacks, calling finish(4) as it does so. Kind 4 treats target as a Context and
 * wipes its storage directories. Any other kind does nothing.
 */
package app.core;

import android.content.Context;

import java.io.File;

public final class DeferredTaskRunnable implements Runnable {

    /**
     * Decides the branch in run; target must be of the type that branch casts to, or run throws
     * ClassCastException.
     */
    public final byte kind;

    public final Object target;

    public DeferredTaskRunnable(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {

        switch (kind) {
            case 0:
                // Polls by reposting itself while retries remain, using up one retry on each pass.
                if (!((ParallelDecodeStage) target).finished && (((ParallelDecodeStage) target).retries > 0)) {
                    ((ParallelDecodeStage) target).retries--;
                    ((ParallelDecodeStage) target).handler.postDelayed(this, ((ParallelDecodeStage) target).timing.getRetryDelay());
                } else {
                    // When finished, finish is skipped, but the pending callback is still removed.
                    if (!((ParallelDecodeStage) target).finished) {
                        ((ParallelDecodeStage) target).finish(4);
                    }

                    ((ParallelDecodeStage) target).handler.removeCallbacks(this);
                }
                return;
            // Example: with retries at 2, the first two runs repost and bring it down to 1 and
            // then 0, and the third run finishes.
            case 1:
                // Unlike kind 0, kinds 1 to 3 call finish(4) even when the target is already
                // finished.
                if (!((PlaybackDecoder) target).finished && (((PlaybackDecoder) target).retries > 0)) {
                    ((PlaybackDecoder) target).retries--;
                    ((PlaybackDecoder) target).handler.postDelayed(this, ((PlaybackDecoder) target).timing.getRetryDelay());
                } else {
                    ((PlaybackDecoder) target).finish(4);
                    ((PlaybackDecoder) target).handler.removeCallbacks(this);
                }
                return;
            case 2:
                if (!((AsyncVideoEncoder) target).finished && (((AsyncVideoEncoder) target).retries > 0)) {
                    ((AsyncVideoEncoder) target).retries--;
                    ((AsyncVideoEncoder) target).handler.postDelayed(this, ((AsyncVideoEncoder) target).timing.getRetryDelay());
                } else {
                    ((AsyncVideoEncoder) target).finish(4);
                    ((AsyncVideoEncoder) target).handler.removeCallbacks(this);
                }
                return;
            case 3:
                // Kind 3 reads released, retryCount, mainHandler and benchmark in place of the
                // finished, retries, handler and timing fields the other pollers use.
                if (!((VideoEncoder) target).released && (((VideoEncoder) target).retryCount > 0)) {
                    ((VideoEncoder) target).retryCount--;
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
                    // A failure here never stops the next directory from being cleared.
                }

                try {
                    BenchmarkHelper.deleteDirectory(context.getCacheDir().getAbsolutePath());
                } catch (Exception e) {
                }

                try {
                    // getExternalFilesDir and getExternalCacheDir return null when external
                    // storage is unavailable, hence the null checks.
                    File externalFilesDir = context.getExternalFilesDir(null);
                    if (externalFilesDir != null) {
                        BenchmarkHelper.deleteDirectory(externalFilesDir.getAbsolutePath());
                    }
                } catch (Exception e) {
                }

                try {
                    File externalCacheDir = context.getExternalCacheDir();
                    if (externalCacheDir != null) {
                        BenchmarkHelper.deleteDirectory(externalCacheDir.getAbsolutePath());
                    }
                } catch (Exception e) {
                }
                break;
            }
            default:
                break;
        }

    }
}
