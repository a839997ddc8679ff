/*
 * A click listener bound to one MaterialDatePicker that routes a click to one of three picker
 * actions, chosen by a byte fixed at construction.
 */
package app.core;

import android.view.View;

import com.google.android.material.datepicker.MaterialDatePicker;

public final class DatePickerClickListener implements View.OnClickListener {
    public final byte kind;
    public final MaterialDatePicker picker;

    public DatePickerClickListener(MaterialDatePicker materialDatePicker, byte b) {
        this.kind = b;
        this.picker = materialDatePicker;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 calls the static MaterialDatePicker.x and kind 1 the positive-button handler.
        // Every other value falls through to the negative-button handler.
        switch (this.kind) {
            case 0:
                MaterialDatePicker.x(this.picker, view);
                return;
            case 1:
                this.picker.onPositiveButtonClick(view);
                return;
            default:
                this.picker.onNegativeButtonClick(view);
                return;
        }
    }
}
