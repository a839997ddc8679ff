/*
 * A text view whose setters validate their arguments. A negative delay or duration goes to
 * Errors.illegalArgument, a null interpolator throws NullPointerException, and a current number
 * that is NaN or infinite throws IllegalArgumentException. Zero is accepted for both the delay and
 * the duration.
 */
package com.android.module.widget;

import android.animation.TimeInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.math.RoundingMode;
import java.util.Objects;

import app.core.AnimateFinishedListener;
import app.core.Errors;

public class AnimateNumberView extends AppCompatTextView {

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(null);
        super.onDetachedFromWindow();
    }

    public void setAnimationFinishedCallbackDelayMillis(long animationFinishedCallbackDelayMillis) {
        // Zero is allowed; only negative delays are reported, and in that case the method returns
        // before doing anything else.
        if (animationFinishedCallbackDelayMillis < 0) {
            Errors.illegalArgument(
                    "Animation finished callback delay must be greater than or equal to 0");
            return;
        }
        removeCallbacks(null);
    }

    public void setAnimatorDuration(long animatorDuration) {
        // Unlike the delay setter, this one has no early return after the report.
        if (animatorDuration < 0) {
            Errors.illegalArgument("Animator duration must be greater than or equal to 0");
        }
    }

    public void setAnimatorInterpolator(@NonNull TimeInterpolator interpolator) {
        Objects.requireNonNull(interpolator, "Animator interpolator must not be null");
    }

    public void setCurrentNum(float currentNum) {
        // Rejects NaN and both infinities.
        if (Float.isFinite(currentNum)) {
            removeCallbacks(null);
            throw null;
        } else {
            throw new IllegalArgumentException("Current number must be finite");
        }
    }

    public void setDecimalFormatPattern(@Nullable String decimalFormatPattern) {
        throw null;
    }

    public void setDecimalFormatRoundingMode(@Nullable RoundingMode decimalFormatRoundingMode) {
        throw null;
    }

    public void setOnAnimateNumberFinishedListener(@Nullable AnimateFinishedListener onAnimateNumberFinishedListener) {
        removeCallbacks(null);
    }

    protected AnimateNumberView() {
        super(null);
    }
}
