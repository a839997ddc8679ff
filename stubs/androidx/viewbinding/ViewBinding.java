/*
 * Stand-in for AndroidX ViewBinding, which no registry here serves: the interface every binding
 * class implements. Only what the app's code calls.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
