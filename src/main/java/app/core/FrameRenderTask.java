/*
 * Works on state shared with whoever builds it: the bitmap queue, the VideoTestResult and the
 * surface. On an empty queue it returns at once. On any exception it recycles the bitmap it took
 * and resubmits itself to the executor, so the retry draws the next queued bitmap rather than the
 * failed one.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Size;
import android.view.Surface;

import com.android.module.graphics.video.model.VideoTestResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each run draws one queued bitmap to the surface, tracks the smallest pixel count seen, then
 * pauses based on frame index minus frame count.
 */
public final class FrameRenderTask implements Runnable {
	public final ExecutorService executor;
	public final LinkedBlockingQueue<Bitmap> bitmapQueue;
	public final VideoTestResult testResult;
	public final Surface surface;
	public final boolean hardware;
	public final int frameIndex, width, height;

	public FrameRenderTask(ExecutorService executor,
						   LinkedBlockingQueue<Bitmap> bitmapQueue, Surface surface,
						   VideoTestResult testResult, boolean hardware,
						   int frameIndex, int width, int height) {
        this.executor = executor;
        this.bitmapQueue = bitmapQueue;
        this.surface = surface;
        this.testResult = testResult;
        this.hardware = hardware;
        this.frameIndex = frameIndex;
        this.width = width;
        this.height = height;
	}

	@Override
	public void run() {
		final LinkedBlockingQueue<Bitmap> queue = this.bitmapQueue;
        final VideoTestResult result = this.testResult;

		Bitmap bitmap = null;
        try {
			// An empty queue ends the run without resubmitting, unlike the failure path below.
			if (queue.isEmpty()) {
				return;
			}
			bitmap = queue.remove();
            // The value 1 marks minPixels as unset, so the first bitmap's area replaces it even
            // when larger: 640x360 stores 230400, and a later 320x180 lowers it to 57600.
            if (result.getMinPixels() == 1L) {
                result.setMinPixels(bitmap.getWidth() * bitmap.getHeight());
            } else if (result.getMinPixels() > bitmap.getWidth() * bitmap.getHeight()) {
                result.setMinPixels(bitmap.getWidth() * bitmap.getHeight());
            }

            Canvas canvas = hardware ? surface.lockHardwareCanvas() : surface.lockCanvas(null);
            if (canvas != null) {
                try {
                    ImageCollageRenderer.drawCollage(canvas,
                            new Size(width, height), bitmap,
                            frameIndex);
                } finally {
                    // Posting in finally releases the surface lock even when drawing throws, so
                    // the retry can lock it again.
                    surface.unlockCanvasAndPost(canvas);
                }
            }

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}

            // Pause longer the larger the difference to the frame count
            int delay = frameIndex - result.getFrameCount();
            // Worked values: 12 frames ahead sleeps 10800 microseconds, 4 ahead sleeps 1200 and 2
            // ahead sleeps 200. A gap of exactly 1 stays unscaled and sleeps 1, and zero or a
            // negative gap skips the sleep.
            if (delay > 10) {
                delay *= 900;
            } else if (delay > 5) {
                delay *= 600;
            } else if (delay > 3) {
                delay *= 300;
            } else if (delay > 1) {
                delay *= 100;
            }

            if (delay > 0) {
                try {
                    TimeUnit.MICROSECONDS.sleep(delay);
                } catch (Exception e) {
                    // Interrupted: skip the rest of the pause
                }
            }
        } catch (Exception e) {
            // Rendering failed: recycle the taken bitmap and schedule another attempt
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
            if (executor != null) {
                // The same instance is queued again; a null executor ends the retries.
                executor.execute(this);
            }
		}
	}
}
