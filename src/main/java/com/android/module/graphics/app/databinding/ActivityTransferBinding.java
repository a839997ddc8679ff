/*
 * Inflates activity_transfer and looks up its two result texts and two buttons by id, keeping them
 * as fields for the screen that uses the binding.
 */
package com.android.module.graphics.app.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.obmedor.benchmark.full.lite.R;

/** Binding of layout/activity_transfer. */
public final class ActivityTransferBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView transferMaroonedResult;
    public final TextView transferCoastlineResult;
    public final Button transferStartTest;
    public final Button transferComplete;

    private ActivityTransferBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById searches only under rootView. A missing id leaves the field null, and a
        // view of another type throws ClassCastException at this assignment.
        transferMaroonedResult = rootView.findViewById(R.id.transferMaroonedResult);
        transferCoastlineResult = rootView.findViewById(R.id.transferCoastlineResult);
        transferStartTest = rootView.findViewById(R.id.transferStartTest);
        transferComplete = rootView.findViewById(R.id.transferComplete);
    }

    public static ActivityTransferBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the layout's own root, not attached to
        // anything; the cast requires that root to be a LinearLayout.
        return new ActivityTransferBinding((LinearLayout) inflater.inflate(R.layout.activity_transfer, null, false));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
