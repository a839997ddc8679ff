/*
 * Static helpers that each change one property on the object passed in: a window's display cutout
 * mode or a bottom app bar's outline shadow colour.
 */
package app.media;

import android.view.WindowManager;

import com.google.android.material.bottomappbar.BottomAppBar;

public abstract class CutoutShadowHelper {
    public static void setCutoutModeAlways(android.view.WindowManager.LayoutParams windowManagerLayoutParams) {
        // Writes the platform's numeric mode directly; 3 matches
        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS.
        windowManagerLayoutParams.layoutInDisplayCutoutMode = 3;
    }

    public static void clearSpotShadowColor(BottomAppBar bottomAppBar) {
        // A colour of 0 is fully transparent black in ARGB.
        bottomAppBar.setOutlineSpotShadowColor(0);
    }

    public static void clearAmbientShadowColor(BottomAppBar bottomAppBar) {
        bottomAppBar.setOutlineAmbientShadowColor(0);
    }

    public static void setCutoutModeShortEdges(android.view.WindowManager.LayoutParams windowManagerLayoutParams) {
        // 1 matches LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES.
        windowManagerLayoutParams.layoutInDisplayCutoutMode = 1;
    }
}
