package app.media;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.internal.SavedStateHandleImpl;
import androidx.navigation.NavHostController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.savedstate.SavedStateRegistry;

/**
 * Saved-state provider in which the mode, fixed at construction, picks the static helper that
 * builds the Bundle from the untyped target. Modes 0 to 4 each cast the target to a specific type;
 * any other mode treats it as a SavedStateHandleImpl.
 */
public final class SavedStateSaver implements SavedStateRegistry.SavedStateProvider {
    public final int mode;
    public final Object target;

    /**
     * Target and mode must agree: a target of the wrong type for its mode makes saveState throw
     * ClassCastException.
     */
    public SavedStateSaver(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // androidx.savedstate.SavedStateRegistry.SavedStateProvider
    public final Bundle saveState() {
        switch (this.mode) {
            case 0:
                return ComponentActivity.f((ComponentActivity) this.target);
            case 1:
                return FragmentActivity.i((FragmentActivity) this.target);
            case 2:
                return FragmentManager.b((FragmentManager) this.target);
            case 3:
                // Mode 3 expects a NavHostController, even though the helper belongs to
                // NavHostFragment.
                return NavHostFragment.c((NavHostController) this.target);
            case 4:
                return NavHostFragment.b((NavHostFragment) this.target);
            default:
                return SavedStateHandleImpl.a((SavedStateHandleImpl) this.target);
        }
    }
}
