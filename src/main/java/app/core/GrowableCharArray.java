/*
 * Char buffer that grows by doubling. build returns a fresh copy trimmed to the used length, so
 * later writes don't change it. The buffer must be set before any call.
 */
package app.core;

import java.util.Arrays;

import kotlin.ranges.RangesKt;

public final class GrowableCharArray extends GrowableBuffer {
    public char[] buffer;
    public int length;

    @Override
    public final Object build() {
        char[] cArr = this.buffer;
        int i = this.length;
        return Arrays.copyOf(cArr, i);
    }

    @Override
    public final void ensureCapacity(int i) {
        char[] cArr = this.buffer;
        if (cArr.length < i) {
            // Grows to the larger of the request and double the current size: capacity 8 asked for
            // 9 becomes 16, and asked for 20 becomes 20.
            this.buffer = Arrays.copyOf(cArr, RangesKt.coerceAtLeast(i, cArr.length << 1));
        }
    }

    @Override
    public final int getLength() {
        return this.length;
    }
}
