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
    public final void onPixelCopyFinished(int i) {
        BitmapCallback bitmapCallback = this.callback;
        // Result 0 is PixelCopy.SUCCESS. Every other result code passes null, so callbacks must
        // handle null.
        if (i == 0) {
            bitmapCallback.invoke(this.bitmap);
        } else {
            bitmapCallback.invoke(null);
        }
    }
}
