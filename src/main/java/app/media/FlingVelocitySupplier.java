package app.media;

import android.view.ViewConfiguration;

import androidx.core.util.Supplier;

/**
 * Supplies one scaled fling velocity from the given configuration. The mode is fixed at
 * construction, and the int is boxed to Integer to satisfy Supplier.
 */
public final class FlingVelocitySupplier implements Supplier {
    public final int mode;
    public final ViewConfiguration configuration;

    public FlingVelocitySupplier(android.view.ViewConfiguration configuration, int mode) {
        this.mode = mode;
        this.configuration = configuration;
    }

    // Mode 0 supplies the maximum fling velocity, any other mode the minimum.
    @Override
    public final Object get() {
        int val = 0;
        int mode = this.mode;
        android.view.ViewConfiguration configuration = this.configuration;
        switch (mode) {
            case 0:
                val = configuration.getScaledMaximumFlingVelocity();
                break;
            default:
                val = configuration.getScaledMinimumFlingVelocity();
                break;
        }
        return val;
    }
}
