/*
 * Relays each lifecycle event of the observed owner, with the activity captured at construction,
 * to one of two static ComponentActivity methods, d or e. The mode fixed in the constructor picks
 * the method: 0 selects d and any other value selects e.
 */
package app.media;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ActivityLifecycleObserver implements LifecycleEventObserver {
    public final int mode;
    public final ComponentActivity activity;

    public ActivityLifecycleObserver(ComponentActivity componentActivity, int mode) {
        this.mode = mode;
        this.activity = componentActivity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        switch (this.mode) {
            case 0:
                ComponentActivity.d(this.activity, lifecycleOwner, event);
                break;
            default:
                ComponentActivity.e(this.activity, lifecycleOwner, event);
                break;
        }
    }
}
