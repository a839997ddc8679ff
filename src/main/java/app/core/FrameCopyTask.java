package app.core;

import android.graphics.Bitmap;

import com.android.module.graphics.video.VideoEditingWithSurfaceActivity;

/**
 * Takes the editing screen's copy of decoded frame [index] and has the encoder draw it, as a
 * collage, onto its input surface. A failed copy (null) is skipped.
 */
public final class FrameCopyTask implements BitmapCallback {
    public final VideoEditingWithSurfaceActivity activity;
    public final int index;
    public final byte kind;

    public FrameCopyTask(VideoEditingWithSurfaceActivity activity, int index, byte kind) {
        this.activity = activity;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void invoke(Bitmap bitmap) {
        VideoCodecSession session = activity.getVideoEncoder();
        if (bitmap == null || session == null || session.getReleased()) {
            return;
        }
        VideoEncoder encoder = session.mAsyncVideoEncoderWithSurface;
        encoder.queue.add(bitmap);
        encoder.executor.execute(new FrameRenderTask(encoder.executor, encoder.queue, encoder.inputSurface,
                encoder.benchmark, true, index, encoder.format.getInteger("width"), encoder.format.getInteger("height")));
    }
}
