package com.module.theme.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/** Binding of layout/activity_pure_browser, in the shape PureBrowserActivity builds it. */
public final class ActivityPureBrowserBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final WebView pureBrowser;
    public final LinearProgressIndicator pureBrowserProgress;

    public ActivityPureBrowserBinding(ConstraintLayout rootView, WebView pureBrowser, LinearProgressIndicator pureBrowserProgress) {
        this.rootView = rootView;
        this.pureBrowser = pureBrowser;
        this.pureBrowserProgress = pureBrowserProgress;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
