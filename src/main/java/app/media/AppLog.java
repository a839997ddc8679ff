package app.media;

import android.util.Log;

/** The app's log, under one tag. */
final class AppLog {
    private static final String TAG = "BenchLab";

    private AppLog() {}

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void error(String message) {
        Log.e(TAG, message);
    }
}
