/*
 * Stand-in for the Unity engine's multi-window helper (not served, not rebuilt): a resizable
 * window is one in multi-window mode.
 */
package com.unity3d.player;

import android.app.Activity;

public final class MultiWindowSupport {
    private MultiWindowSupport() {}

    public static boolean getAllowResizableWindow(Activity activity) {
        return activity.isInMultiWindowMode();
    }
}
