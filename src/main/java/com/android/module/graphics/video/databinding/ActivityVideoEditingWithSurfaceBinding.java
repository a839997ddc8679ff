/*
 * Holds the editing screen's views, which are handed in already found: a 720p-shaped texture view,
 * a plain texture view, a range seek bar, a load section with a progress indicator, and several
 * texts. The constructor only stores them, with no lookup or null check.
 */
package com.android.module.graphics.video.databinding;

import android.view.TextureView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.module.graphics.video.widget.TextureView720P;
import com.android.module.graphics.video.widget.VideoRangeSeekBar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/** Binding of layout/activity_video_editing_with_surface, in the shape the editing screen builds it. */
public final class ActivityVideoEditingWithSurfaceBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    /**
     * TextureView720P sets its height to width * 720 / 1280 and ignores the height spec. For
     * example, a width of 1080 gives 777600 / 1280, which integer division cuts to 607.
     */
    public final TextureView720P videoEditingWithSurface;
    public final TextView videoEditingWithSurfaceHardware;
    public final LinearProgressIndicator videoEditingWithSurfaceLoadProgress;
    public final TextView videoEditingWithSurfaceLoadProgressCount;
    public final ConstraintLayout videoEditingWithSurfaceLoadRoot;
    public final TextView videoEditingWithSurfaceProgress;
    public final VideoRangeSeekBar videoEditingWithSurfaceRangeSeekBar;
    public final TextView videoEditingWithSurfaceResolution;
    public final TextureView videoEditingWithSurfaceShow;
    public final TextView videoEditingWithSurfaceType;
    public final TextView videoEditingWithSurfaceVideoType;

    /**
     * Arguments bind by position. Six parameters are TextViews and two are ConstraintLayouts, so a
     * swap within either group compiles and binds the wrong view. A TextureView720P also fits the
     * plain TextureView parameter, so those two can be swapped in one direction without a compile
     * error.
     */
    public ActivityVideoEditingWithSurfaceBinding(ConstraintLayout rootView, TextureView720P videoEditingWithSurface,
            TextView videoEditingWithSurfaceHardware, LinearProgressIndicator videoEditingWithSurfaceLoadProgress,
            TextView videoEditingWithSurfaceLoadProgressCount, ConstraintLayout videoEditingWithSurfaceLoadRoot,
            TextView videoEditingWithSurfaceProgress, VideoRangeSeekBar videoEditingWithSurfaceRangeSeekBar,
            TextView videoEditingWithSurfaceResolution, TextureView videoEditingWithSurfaceShow,
            TextView videoEditingWithSurfaceType, TextView videoEditingWithSurfaceVideoType) {
        this.rootView = rootView;
        this.videoEditingWithSurface = videoEditingWithSurface;
        this.videoEditingWithSurfaceHardware = videoEditingWithSurfaceHardware;
        this.videoEditingWithSurfaceLoadProgress = videoEditingWithSurfaceLoadProgress;
        this.videoEditingWithSurfaceLoadProgressCount = videoEditingWithSurfaceLoadProgressCount;
        this.videoEditingWithSurfaceLoadRoot = videoEditingWithSurfaceLoadRoot;
        this.videoEditingWithSurfaceProgress = videoEditingWithSurfaceProgress;
        this.videoEditingWithSurfaceRangeSeekBar = videoEditingWithSurfaceRangeSeekBar;
        this.videoEditingWithSurfaceResolution = videoEditingWithSurfaceResolution;
        this.videoEditingWithSurfaceShow = videoEditingWithSurfaceShow;
        this.videoEditingWithSurfaceType = videoEditingWithSurfaceType;
        this.videoEditingWithSurfaceVideoType = videoEditingWithSurfaceVideoType;
    }

    /**
     * Returns the first constructor argument, the outer ConstraintLayout, not
     * videoEditingWithSurfaceLoadRoot.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
