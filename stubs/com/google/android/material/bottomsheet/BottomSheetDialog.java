/*
 * Stand-in for Material Components' BottomSheetDialog, which no registry here serves: a plain
 * AppCompat dialog placed at the bottom of the window.
 */
package com.google.android.material.bottomsheet;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatDialog;

public class BottomSheetDialog extends AppCompatDialog {
    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
        if (getWindow() != null) getWindow().setGravity(Gravity.BOTTOM);
    }
}
