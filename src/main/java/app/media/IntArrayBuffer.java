/*
 * Growable int buffer backed by a UIntArray. The field length_size_t counts the used slots, and
 * storage may be larger than that.
 */
package app.media;

import java.util.Arrays;

import kotlin.UIntArray;
import kotlin.ranges.RangesKt;

public final class IntArrayBuffer extends Checks {
    public int[] storage;
    public int length_size_t;

    @Override
    public final int size() {
        return this.length_size_t;
    }

    @Override
    public final void ensureCapacity(int capacity) {
        // Growth takes the larger of the request and double the current size: with 4 slots, asking
        // for 5 gives 8 and asking for 10 gives 10. Existing values are copied across, and
        // length_size_t is left unchanged.
        if (UIntArray.getSize_impl(this.storage) >= capacity) {
            return;
        }
        int[] iArr = this.storage;
        int coerceAtLeast = RangesKt.coerceAtLeast(capacity, UIntArray.getSize_impl(iArr) * 2);
        this.storage = UIntArray.constructor_impl_2(Arrays.copyOf(iArr, coerceAtLeast));
    }

    @Override
    public final Object snapshot() {
        // The snapshot copies only the first length_size_t values into a new array, so later
        // writes to storage do not reach it.
        return UIntArray.box_impl(UIntArray.constructor_impl_2(Arrays.copyOf(this.storage, this.length_size_t)));
    }
}
