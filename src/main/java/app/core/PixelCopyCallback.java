/*
 * Listener for an asynchronous PixelCopy request that passes the caller's bitmap to the callback
 * once the copy succeeds.
 */
package app.core;

import android.graphics.Bitmap;
import android.view.PixelCopy;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
    public final BitmapCallback callback;
    public final Bitmap bitmap;

    public PixelCopyCallback(BitmapCallback bitmapCallback, Bitmap bitmap) {
        this.callback = bitmapCallback;
        this.bitmap = bitmap;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        // Every result other than success passes null, so callbacks must handle null.
        if (copyResult == PixelCopy.SUCCESS) {
            // The bitmap handed over is the one given at construction, which PixelCopy wrote into.
            this.callback.invoke(this.bitmap);
        } else {
            this.callback.invoke(null);
        }
    }
}
