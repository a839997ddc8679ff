/*
 * Accumulates shorts in a buffer that grows by at least doubling, and builds a copy trimmed to the
 * used count.
 */
package app.media;

import java.util.Arrays;

import kotlin.ranges.RangesKt;

public final class ShortArrayBuilder extends Checks {
    public short[] buffer;
    public int position;

    @Override
    public final Object build() {
        // Only the first position entries are copied, so unused capacity is dropped.
        return Arrays.copyOf(this.buffer, this.position);
    }

    @Override
    public final void ensureCapacity(int requiredCapacity) {
        short[] current = this.buffer;
        if (current.length < requiredCapacity) {
            // With length 8 and 9 required, the new length is max(9, 16) = 16.
            short[] copyOf = Arrays.copyOf(current, RangesKt.coerceAtLeast(requiredCapacity, current.length * 2));
            this.buffer = copyOf;
        }
    }

    @Override
    public final int getPosition() {
        return this.position;
    }
}
