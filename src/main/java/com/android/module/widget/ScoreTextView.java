/*
 * A text view that colors its text by score status and can group digits. setStatus and the two
 * color setters lead to updateTextColor, which picks the color list for the current status. A
 * color setter reapplies the color only when its status is the current one. The setText override
 * keeps the last text so that toggling the separator can rebuild the display.
 */
package com.android.module.widget;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.Objects;

public class ScoreTextView extends AppCompatTextView {

    /**
     * Starts as null until setStatus is called.
     */
    public Status status;
    @Nullable
    public ColorStateList suspiciousTextColor, cheatTextColor;
    @Nullable
    public CharSequence text;
    public boolean thousandsSeparatorEnabled;

    public final void updateTextColor() {
        @Nullable final ColorStateList colors;
        switch (status) {
            case NORMAL:
                throw null;

            case SUSPICIOUS:
                colors = suspiciousTextColor;
                break;

            case CHEAT:
                colors = cheatTextColor;
                break;

            default:
                throw new IncompatibleClassChangeError();
        }
        // This goes through the ColorStateList overload of the superclass directly.
        super.setTextColor(colors);
    }

    public Status getStatus() {
        return status;
    }

    public void setCheatTextColor(@NonNull ColorStateList colors) {
        cheatTextColor = Objects.requireNonNull(colors, "colors");
        if (status == Status.CHEAT) {
            updateTextColor();
        }
    }

    public void setStatus(@NonNull Status status) {
        Objects.requireNonNull(status, "status");
        // Setting the same status again returns early and does not recolor.
        if (this.status == status) {
            return;
        }

        this.status = status;
        updateTextColor();
    }

    public void setSuspiciousTextColor(@NonNull ColorStateList colors) {
        suspiciousTextColor = Objects.requireNonNull(colors, "colors");
        if (status == Status.SUSPICIOUS) {
            updateTextColor();
        }
    }

    @Override
    public final void setText(CharSequence text, @NonNull TextView.BufferType type) {
        // TextView routes its other setText overloads through this one, so the field tracks every
        // text that is set.
        this.text = text;
        super.setText(text, type);
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        // A plain color replaces the status color until the next updateTextColor call.
        setTextColor(ColorStateList.valueOf(color));
    }

    public void setThousandsSeparatorEnabled(boolean enabled) {
        // Only a change of the flag rebuilds the text.
        if (thousandsSeparatorEnabled != enabled) {
            thousandsSeparatorEnabled = enabled;

            CharSequence text = this.text;
            if (enabled && !TextUtils.isEmpty(text)) {
                try {
                    Double.parseDouble(text.toString());
                    throw null;
                } catch (Exception e) {
                    // ignore
                }
            }

            // Calling super skips the override, so the saved text is not replaced by the empty
            // string before it is appended back.
            super.setText("", TextView.BufferType.EDITABLE);
            Editable editable = getEditableText();
            // The empty text is set as EDITABLE, so getEditableText returns the buffer that the
            // saved text is appended into.
            if (editable != null) {
                if (!TextUtils.isEmpty(text)) {
                    editable.append(text);
                }
            }
        }
    }

    @Override
    public void setTextColor(@NonNull ColorStateList colors) {
        super.setTextColor(colors);
    }

    protected ScoreTextView() {
        super(null);
    }

    public enum Status {
        NORMAL,
        SUSPICIOUS,
        CHEAT
    }
}
