/*
 * A button that shows the remaining countdown time in whole seconds, either as a bare number or
 * through a format pattern held in countdownText.
 */
package com.android.module.widget;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.os.ConfigurationCompat;

import com.google.android.material.button.MaterialButton;

import app.core.CountdownListener;

public class CountdownMaterialButton extends MaterialButton {

    @Nullable
    public CharSequence countdownText;

    /**
     * Milliseconds are rounded half up to seconds, so 1499 shows 1 and 1500 shows 2.
     */
    private void setCountdownTextInternal(long timeUntilFinish) {
        final CharSequence countdownText = this.countdownText;
        if (TextUtils.isEmpty(countdownText)) {
            setText(String.valueOf(Math.round(timeUntilFinish / (double) 1000)));
            return;
        }
        // The pattern is formatted with the first configured locale and receives the seconds as a
        // long. For example, "Resend in %d s" with 4600 ms gives "Resend in 5 s".
        setText(String.format(ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0),
                countdownText.toString(), Math.round(timeUntilFinish / (double) 1000)));
    }

    public void setCountDownText(@StringRes int millis) {
        // Resolves the string resource to its text and stores it as the pattern.
        setCountDownText(getContext().getText(millis));
    }

    public void setCountdownListener(CountdownListener listener) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setCountDownText(@Nullable CharSequence seconds) {
        countdownText = seconds;
    }

    protected CountdownMaterialButton() {
        super(null);
    }
}
