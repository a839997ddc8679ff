/*
 * Static wrappers over WindowInsetsController.setSystemBarsAppearance, which changes only the
 * flags inside the mask argument.
 */
package app.core;

import android.view.WindowInsetsController;

public abstract class SystemBarsAppearance {
    public static void clearAppearance(WindowInsetsController wic, int mask) {
        // Clears every flag in mask.
        wic.setSystemBarsAppearance(0, mask);
    }

    public static void setLightStatusBars(WindowInsetsController wic, int appearance) {
        // Passing the light-status-bars bit as appearance turns it on, and 0 turns it off. Bits
        // outside that flag have no effect.
        wic.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBars(WindowInsetsController wic, int appearance) {
        wic.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightAppearance(WindowInsetsController wic) {
        // Clears light status and navigation bars.
        wic.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
