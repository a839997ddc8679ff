/*
 * Stand-in for AndroidX ConstraintLayout's Guideline, which no registry here serves: a view that
 * takes no space and draws nothing, as the stand-in ConstraintLayout reads no constraints.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Guideline extends View {
    public Guideline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
