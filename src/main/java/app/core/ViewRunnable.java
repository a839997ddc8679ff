/*
 * Runnable that extracts a video frame at a time derived from index, whatever its kind. It
 * center-crops the frame to the seek bar's thumbnail size and posts the result through the seek
 * bar's handler as a FrameBitmapRunnable. If the seek bar's frame executor is already shut down,
 * it returns without posting anything.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.android.module.graphics.video.widget.VideoRangeSeekBar;

/**
 * Runs one of several view callbacks, selected by kind; the default kind
 * loads a scaled, centered video frame for a VideoRangeSeekBar.
 */

final public class ViewRunnable implements Runnable {
    public final int index;
    public final byte kind;
    public final Object target;

    public ViewRunnable(Object target, int index, byte kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        // The switch has only a default branch, so the kind byte does not change the behavior.
        switch (kind) {
            default:
                Bitmap bitmap = null;
                VideoRangeSeekBar videoRangeSeekBar = (VideoRangeSeekBar) target;
                try {
                    if (videoRangeSeekBar.frameExecutor.isShutdown()) {
                        return;
                    }
                    // The requested time grows linearly with index: frame k is taken at k times
                    // frameInterval times 1000.
                    bitmap = videoRangeSeekBar.retriever.getFrameAtTime(videoRangeSeekBar.frameInterval * index * 1000L);
                    if (bitmap != null) {
                        Bitmap thumb = Bitmap.createBitmap(videoRangeSeekBar.thumbWidth, videoRangeSeekBar.thumbHeight, bitmap.getConfig());
                        Canvas canvas = new Canvas(thumb);
                        // The larger of the two ratios fills the thumbnail and crops the overflow.
                        // A 200x100 frame drawn into 100x100 gets scale 1.0, left -50 and top 0,
                        // so the middle 100 columns show.
                        float scale = Math.max((float) videoRangeSeekBar.thumbWidth / bitmap.getWidth(), (float) videoRangeSeekBar.thumbHeight / bitmap.getHeight());
                        float width = bitmap.getWidth() * scale;
                        float height = bitmap.getHeight() * scale;
                        int left = (videoRangeSeekBar.thumbWidth - ((int) width)) / 2;
                        int top = (videoRangeSeekBar.thumbHeight - ((int) height)) / 2;
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(left, top, left + (int) width, top + (int) height), null);
                        // The source frame is recycled once drawn, so only the thumbnail is
                        // posted.
                        bitmap.recycle();
                        bitmap = thumb;
                    }
                } catch (Exception e) {
                }
                // Any exception is swallowed, and the bitmap reference held at that point,
                // possibly null, is still posted with this index.
                videoRangeSeekBar.handler.post(new FrameBitmapRunnable(videoRangeSeekBar, bitmap, index));
                break;
        }
    }
}
