/*
 * Pairs the GL probe's root FrameLayout with the inner FrameLayout named for its GL surface.
 */
package com.android.module.graphics.app.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/** Binding of layout/activity_gl_probe, in the shape the GL probe builds it. */
public final class ActivityMainBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final FrameLayout frameLayoutGLSurface;

    /**
     * Both parameters are FrameLayouts, so a call with them swapped compiles; the first one is
     * what getRoot returns.
     */
    public ActivityMainBinding(FrameLayout rootView, FrameLayout frameLayoutGLSurface) {
        this.rootView = rootView;
        this.frameLayoutGLSurface = frameLayoutGLSurface;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
