/*
 * Accessibility listener that passes touch-exploration changes on to a scroll-hiding behaviour.
 * Kind 0 sends the view and the new state to HideBottomViewOnScrollBehavior.a, and any other kind
 * sends them to HideViewOnScrollBehavior.a.
 */
package app.media;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final int kind;
    public final CoordinatorLayout.Behavior behavior;
    public final View view;

    public TouchExplorationListener(CoordinatorLayout.Behavior behavior, View view, int i) {
        this.kind = i;
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean z) {
        int i = this.kind;
        View view = this.view;
        CoordinatorLayout.Behavior behavior = this.behavior;
        // The behavior is cast to the type for its kind, so pairing a kind with the other
        // behaviour class throws ClassCastException when the state changes.
        switch (i) {
            case 0:
                HideBottomViewOnScrollBehavior.a((HideBottomViewOnScrollBehavior) behavior, view, z);
                return;
            default:
                HideViewOnScrollBehavior.a((HideViewOnScrollBehavior) behavior, view, z);
                return;
        }
    }
}
