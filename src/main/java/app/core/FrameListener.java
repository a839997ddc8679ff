package app.core;

import android.graphics.Bitmap;

/**
 * Receives decoded bitmaps with their size, progress, a string result, and errors.
 */
public interface FrameListener {
    void onFrameDecoded(Bitmap bitmap, int width, int height);

    void onProgress(int percent);

    void onStringReady(String workerBuffer);

    void onError(Exception e);
}
