/*
 * Holds the CTS video screen's views, which are handed in already found. The constructor only
 * stores them, with no lookup or null check.
 */
package com.android.module.graphics.video.databinding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.module.graphics.video.widget.VideoTextureView;

/** Binding of layout/activity_video_cts, in the shape VideoCTSTestActivity builds it. */
public final class ActivityVideoCtsBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final TextView videoCTSTestFPS;
    public final TextView videoCTSTestProgress;
    public final TextView videoCTSTestResolution;
    public final VideoTextureView videoCTSTestShow;

    /**
     * The three TextViews are adjacent parameters, so passing the fps, progress and resolution
     * views out of order compiles and binds each one to the wrong field.
     */
    public ActivityVideoCtsBinding(ConstraintLayout rootView, TextView videoCTSTestFPS, TextView videoCTSTestProgress,
            TextView videoCTSTestResolution, VideoTextureView videoCTSTestShow) {
        this.rootView = rootView;
        this.videoCTSTestFPS = videoCTSTestFPS;
        this.videoCTSTestProgress = videoCTSTestProgress;
        this.videoCTSTestResolution = videoCTSTestResolution;
        this.videoCTSTestShow = videoCTSTestShow;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
