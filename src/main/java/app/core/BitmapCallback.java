package app.core;

import android.graphics.Bitmap;

/** Receives a bitmap, or null when none could be made. */
public interface BitmapCallback {
    void invoke(Bitmap bitmap);
}
