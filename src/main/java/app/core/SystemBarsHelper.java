/*
 * Puts the given activity's window into an immersive layout: light status bar icons and hidden
 * navigation bars that can be shown by swiping. On API 28 and later, the window's layout
 * attributes are also adjusted for short-edge display cutouts.
 */
package app.core;

import android.os.Build;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.module.graphics.marooned.UnityPlayerActivity;

public abstract class SystemBarsHelper {
    public static final void applyImmersiveMode(UnityPlayerActivity unityPlayerActivity) {
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(unityPlayerActivity.getWindow(), unityPlayerActivity.getWindow().getDecorView());
        // false requests light status bar icons, suited to dark content behind them. Only the
        // navigation bars are hidden; the status bar stays.
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.hide(WindowInsetsCompat.Type.navigationBars());
        // Hidden bars reappear briefly on swipe.
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Display cutout layout modes exist from API 28, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowCutoutHelper.layoutInShortEdgesCutout(unityPlayerActivity.getWindow().getAttributes());
        }
    }
}
