package app.core;

import com.obmedor.benchmark.full.lite.R;

/** The attributes VideoTextureView reads from its layout: index 0 scaleMode, index 1 aspectRatio. */
public final class VideoTextureAttributes {
    public static final int[] ATTRS = {R.attr.scaleMode, R.attr.aspectRatio};

    private VideoTextureAttributes() {}
}
