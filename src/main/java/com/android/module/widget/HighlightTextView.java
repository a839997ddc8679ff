/*
 * A text view with two regex and text-appearance slots for highlighting. Each regex setter first
 * compiles a non-empty pattern, so an invalid regex fails with PatternSyntaxException before
 * anything else happens; a null or empty pattern skips the check.
 */
package com.android.module.widget;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Pattern;

public class HighlightTextView extends AppCompatTextView {

    @Nullable
    public String getHighlightRegex1() {
        throw null;
    }

    @Nullable
    public String getHighlightRegex2() {
        throw null;
    }

    public int getHighlightTextAppearance1() {
        throw null;
    }

    public int getHighlightTextAppearance2() {
        throw null;
    }

    public void setHighlightRegex1(@Nullable String highlightRegex1) {
        // TextUtils.isEmpty treats null and "" alike, so neither is compiled.
        if (!TextUtils.isEmpty(highlightRegex1)) {
            Pattern.compile(highlightRegex1);
        }
        throw null;
    }

    public void setHighlightRegex2(@Nullable String highlightRegex2) {
        if (!TextUtils.isEmpty(highlightRegex2)) {
            Pattern.compile(highlightRegex2);
        }
        throw null;
    }

    public void setHighlightTextAppearance1(@StyleRes int highlightTextAppearance) {
        throw null;
    }

    public void setHighlightTextAppearance2(@StyleRes int highlightTextAppearance) {
        throw null;
    }

    protected HighlightTextView() {
        super(null);
    }
}
