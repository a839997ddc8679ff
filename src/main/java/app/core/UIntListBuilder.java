/*
 * Growable buffer of unsigned ints: values is the backing array and size the count in use.
 * snapshot copies only the first size entries into a boxed UIntArray, so spare capacity never
 * leaks out.
 */
package app.core;

import java.util.Arrays;

import kotlin.UIntArray;
import kotlin.ranges.RangesKt;

public final class UIntListBuilder extends GrowableBuffer {
    public int[] values;
    public int size;

    @Override
    public final Object snapshot() {
        return UIntArray.box_impl(UIntArray.constructor_impl_2(Arrays.copyOf(this.values, this.size)));
    }

    @Override
    public final void ensureCapacity(int i) {
        if (UIntArray.getSize_impl(this.values) < i) {
            int[] iArr = this.values;
            // Grows to the larger of the request and double the current capacity: with capacity 4,
            // a request for 5 gives 8 and a request for 20 gives 20.
            this.values = UIntArray.constructor_impl_2(Arrays.copyOf(iArr, RangesKt.coerceAtLeast(i, UIntArray.getSize_impl(iArr) * 2)));
        }
    }

    @Override
    public final int getSize() {
        return this.size;
    }
}
