/*
 * Wraps an inflated activity_video_decode tree and looks up by id its texture view, loading
 * section, type and resolution texts, result image and progress views. It offers bind only, so the
 * caller inflates the layout.
 */
package com.android.module.graphics.video.databinding;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obmedor.benchmark.full.lite.R;

/** Binding of layout/activity_video_decode. */
public final class ActivityVideoDecodeBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final TextureView videoPlayerView;
    /**
     * Typed as a plain View, so any view class under this id is accepted without a cast failure.
     */
    public final View videoLoadRoot;
    public final TextView videoLoadProgressVideoType;
    public final ImageView videoResultDraw;
    public final TextView videoResultVideoType;
    public final TextView videoResultResolution;
    public final ProgressBar videoResultProgress;
    public final TextView videoResultNumProgressValue;

    private ActivityVideoDecodeBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        // Each lookup searches only under rootView. An id the layout lacks leaves its field null,
        // and a view of another type throws ClassCastException here.
        this.videoPlayerView = rootView.findViewById(R.id.videoPlayerView);
        this.videoLoadRoot = rootView.findViewById(R.id.videoLoadRoot);
        this.videoLoadProgressVideoType = rootView.findViewById(R.id.videoLoadProgressVideoType);
        this.videoResultDraw = rootView.findViewById(R.id.videoResultDraw);
        this.videoResultVideoType = rootView.findViewById(R.id.videoResultVideoType);
        this.videoResultResolution = rootView.findViewById(R.id.videoResultResolution);
        this.videoResultProgress = rootView.findViewById(R.id.videoResultProgress);
        this.videoResultNumProgressValue = rootView.findViewById(R.id.videoResultNumProgressValue);
    }

    public static ActivityVideoDecodeBinding bind(View view) {
        // The cast requires the given view to be the layout's ConstraintLayout root.
        return new ActivityVideoDecodeBinding((ConstraintLayout) view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
