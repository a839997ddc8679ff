/*
 * Callbacks through which a transcode job reports errors, frame bitmaps with their position out of
 * a total, text messages and plain progress values.
 */
package app.media;

import android.graphics.Bitmap;

public interface TranscodeCallback {
    void onError(Exception exception);
    void onFrame(Bitmap bitmap, int progress, int total);
    void onMessage(String message);
    void onProgress(int progress);
}
