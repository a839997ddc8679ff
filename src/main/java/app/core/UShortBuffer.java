/*
 * Growable builder for an unsigned short array: data is the backing store and size the number of
 * filled elements. build copies only the first size elements into a boxed UShortArray.
 */
package app.core;

import java.util.Arrays;

import kotlin.UShortArray;
import kotlin.ranges.RangesKt;

public final class UShortBuffer extends GrowableBuffer {
    public short[] data;
    public int size;

    @Override
    public final Object build() {
        short[] array = Arrays.copyOf(this.data, this.size);
        return UShortArray.box_impl(UShortArray.constructor_impl_2(array));
    }

    @Override
    public final void ensureCapacity(int requested) {
        if (UShortArray.getSize_impl(this.data) < requested) {
            short[] data = this.data;
            // Grows to the larger of the request and twice the current length; e.g. length 10 with
            // request 12 becomes 20.
            int newSize = RangesKt.coerceAtLeast(requested, UShortArray.getSize_impl(data) * 2);
            this.data = UShortArray.constructor_impl_2(Arrays.copyOf(data, newSize));
        }
    }

    @Override
    public final int position() {
        return this.size;
    }
}
