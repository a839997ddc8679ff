package app.media;

import android.view.ViewConfiguration;

import androidx.core.util.Supplier;

/**
 * Supplies one scaled fling velocity from a ViewConfiguration, chosen by the mode fixed at
 * construction.
 */
public final class FlingVelocitySupplier implements Supplier {
    public final int mode;
    public final ViewConfiguration configuration;

    public FlingVelocitySupplier(ViewConfiguration configuration, int mode) {
        this.mode = mode;
        this.configuration = configuration;
    }

    // Mode 0 supplies the maximum fling velocity, any other mode the minimum.
    @Override
    public final Object get() {
        int velocity;
        switch (mode) {
            case 0:
                velocity = configuration.getScaledMaximumFlingVelocity();
                break;
            default:
                velocity = configuration.getScaledMinimumFlingVelocity();
                break;
        }
        // The int is autoboxed, so callers of get receive an Integer and must cast it back.
        return velocity;
    }
}
