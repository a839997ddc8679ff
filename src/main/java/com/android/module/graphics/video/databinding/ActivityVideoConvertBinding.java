/*
 * Wraps an inflated activity_video_convert tree and looks up by id its texture view, loading view,
 * type and resolution texts, result image and progress views. inflate builds the tree and hands it
 * to bind.
 */
package com.android.module.graphics.video.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obmedor.benchmark.full.lite.R;

/** Binding of layout/activity_video_convert. */
public final class ActivityVideoConvertBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final TextureView videoPlayerView;
    public final View loadingView;
    public final TextView videoEncodingVideoType;
    public final ImageView videoResultDraw;
    public final TextView videoResultVideoType;
    public final TextView videoResultResolution;
    public final ProgressBar videoResultProgress;
    public final TextView videoResultNumProgressValue;

    private ActivityVideoConvertBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        // Each lookup searches only under rootView. An id missing from the layout leaves its field
        // null, and a view of another type throws ClassCastException here.
        this.videoPlayerView = rootView.findViewById(R.id.videoPlayerView);
        this.loadingView = rootView.findViewById(R.id.loadingView);
        this.videoEncodingVideoType = rootView.findViewById(R.id.videoEncodingVideoType);
        this.videoResultDraw = rootView.findViewById(R.id.videoResultDraw);
        this.videoResultVideoType = rootView.findViewById(R.id.videoResultVideoType);
        this.videoResultResolution = rootView.findViewById(R.id.videoResultResolution);
        this.videoResultProgress = rootView.findViewById(R.id.videoResultProgress);
        this.videoResultNumProgressValue = rootView.findViewById(R.id.videoResultNumProgressValue);
    }

    public static ActivityVideoConvertBinding bind(View view) {
        // The cast requires the given view to be the layout's ConstraintLayout root; passing a
        // child view throws ClassCastException.
        return new ActivityVideoConvertBinding((ConstraintLayout) view);
    }

    public static ActivityVideoConvertBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and not attached, so the caller must place the returned root
        // itself.
        return bind(inflater.inflate(R.layout.activity_video_convert, null, false));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
