/*
 * Stand-in for AndroidX ConstraintLayout, which no registry here serves. It reads no constraints:
 * it stacks its children top to bottom like a vertical LinearLayout (layout_weight works).
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConstraintLayout extends LinearLayout {
    public ConstraintLayout(Context context) {
        this(context, null);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
