package app.core;

import android.content.Intent;

import com.android.module.graphics.app.MainActivity;
import com.android.module.graphics.app.TransferActivity;

/**
 * A single Runnable for many deferred actions. action picks the operation, and actionTarget is
 * cast to the type that operation expects. A mismatched pair fails with ClassCastException when
 * run, not when built.
 */
public final class ActionRunnable implements Runnable {
    public final byte action;
    public final Object actionTarget;

    public ActionRunnable(byte action, Object target) {
        this.action = action;
        this.actionTarget = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any other value does nothing.
        switch (this.action) {
            case 8:
                // Starts TransferActivity and then finishes the main activity, so back navigation
                // does not return to it.
                MainActivity mainActivity = (MainActivity) this.actionTarget;
                mainActivity.startActivity(new Intent(mainActivity, (Class<?>) TransferActivity.class));
                mainActivity.finish();
                return;
            default:
                return;
        }
    }
}
