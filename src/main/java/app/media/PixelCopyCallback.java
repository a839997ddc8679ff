package app.media;

import android.graphics.Bitmap;
import android.view.PixelCopy;

/**
 * Adapts a PixelCopy completion callback to a BitmapCallback, handing over the destination bitmap
 * captured at construction.
 */
public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
    public final BitmapCallback callback;
    public final Bitmap bitmap;

    public PixelCopyCallback(BitmapCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    // Hands over the bitmap on success and null on any failure.
    @Override // android.view.PixelCopy.OnPixelCopyFinishedListener
    public final void onPixelCopyFinished(int result) {
        BitmapCallback callback = this.callback;
        // 0 is PixelCopy.SUCCESS; any other code, such as a timeout or an invalid source, counts
        // as failure.
        if (result == 0) {
            callback.invoke(this.bitmap);
        } else {
            callback.invoke(null);
        }
    }
}
