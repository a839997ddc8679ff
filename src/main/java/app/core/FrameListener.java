package app.core;

import android.graphics.Bitmap;

/**
 * Receives decoded frames (a bitmap, when one was read, with the count decoded so far and the total),
 * the stage's end code, a debug message, and errors.
 */
public interface FrameListener {
    void onFrameDecoded(Bitmap bitmap, int decoded, int total);

    void onProgress(int code);

    void onStringReady(String message);

    void onError(Exception e);
}
