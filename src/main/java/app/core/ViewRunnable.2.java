/*
 * Kinds of ViewRunnable that stay out of the build: renamed Material and AppCompat internals whose
 * calls exist nowhere.
 */
package app.core;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.sidesheet.SideSheetBehavior;

final class ViewRunnablePending {
    public final void run() {
        switch (s) {
            case 0:
                MaterialButton.d((MaterialButton) obj, i);
                break;
            case 1:
                ResourcesCompat.FontCallback.b((ResourcesCompat.FontCallback) obj, i);
                break;
            case 2:
                SideSheetBehavior.b((SideSheetBehavior) obj, i);
                break;
        }
    }
}
