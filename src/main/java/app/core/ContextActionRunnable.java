/*
 * Runnable that defers one of four static calls, each given the stored Context and picked by the
 * action byte. Actions 0 and 1 call AppCompatDelegate helpers; 2 and every other value call
 * ProfileInstallerInitializer helpers.
 */
package app.core;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.profileinstaller.ProfileInstallerInitializer;

public final class ContextActionRunnable implements Runnable {
    public final byte action;
    public final Context context;

    public ContextActionRunnable(Context context, byte b) {
        this.action = b;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                AppCompatDelegate.a(this.context);
                return;
            case 1:
                AppCompatDelegate.b(this.context);
                return;
            case 2:
                ProfileInstallerInitializer.b(this.context);
                return;
            default:
                ProfileInstallerInitializer.a(this.context);
                return;
        }
    }
}
