/*
 * Sets the display cutout mode of a window's layout parameters.
 */
package app.core;

import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * Helper methods for display cutout modes.
 */
public abstract class WindowCutoutHelper {
    
    public static void layoutInShortEdgesCutout(@NonNull WindowManager.LayoutParams attributes) {
        // SHORT_EDGES lets content extend into cutouts on the short edges only; the ALWAYS mode
        // below allows it on every edge.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    
    public static void layoutAlwaysInCutout(@NonNull WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
