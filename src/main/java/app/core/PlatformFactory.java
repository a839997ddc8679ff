/*
 * Static one-line helpers that read the error code of an aconfig storage read failure and build
 * Notification.ProgressStyle and BackEvent objects.
 */
package app.core;

import android.app.Notification;
import android.os.flagging.AconfigStorageReadException;
import android.window.BackEvent;

public abstract class PlatformFactory {
    public static int errorCodeOf(AconfigStorageReadException exception) {
        return exception.getErrorCode();
    }

    public static Notification.ProgressStyle newProgressStyle() {
        return new Notification.ProgressStyle();
    }

    /**
     * Forwards the touch position, the progress, the swipe edge and the frame time to BackEvent
     * without checking them.
     */
    public static BackEvent newBackEvent(float touchX, float touchY, float progress, int swipeEdge, long frameTimeMillis) {
        return new BackEvent(touchX, touchY, progress, swipeEdge, frameTimeMillis);
    }
}
