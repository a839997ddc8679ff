/*
 * Runnable that sets a preferred display mode id on the window of the activity held by a
 * SwappyDisplayManager.
 */
package app.core;

import android.view.Window;
import android.view.WindowManager;

import com.google.androidgamesdk.SwappyDisplayManager;

public final class PreferredDisplayModeSetter implements Runnable {
    public final SwappyDisplayManager manager;
    public final int modeId;

    public PreferredDisplayModeSetter(SwappyDisplayManager swappyDisplayManager, int i) {
        this.manager = swappyDisplayManager;
        this.modeId = i;
    }

    @Override
    public final void run() {
        Window window = this.manager.mActivity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.preferredDisplayModeId = this.modeId;
        // The attributes edited above take effect only once written back through setAttributes.
        window.setAttributes(attributes);
    }
}
