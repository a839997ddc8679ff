/*
 * The array's capacity may exceed the logical size; only the first size slots hold values.
 */
package app.core;

import java.util.Arrays;

import kotlin.ranges.RangesKt;

/**
 * Growable buffer of boolean values.
 */
public final class BooleanArrayBuilder extends GrowableBuffer {

    public boolean[] values;
    public int size;

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public Object toArray() {
        return Arrays.copyOf(this.values, this.size);
    }

    @Override
    public void ensureCapacity(int capacity) {
        boolean[] current = this.values;
        if (current.length < capacity) {
            // Grows to at least double the current length. With length 8, a request for 10 gives
            // 16 and a request for 20 gives 20.
            int newCapacity = RangesKt.coerceAtLeast(capacity, current.length << 1);
            this.values = Arrays.copyOf(current, newCapacity);
        }
    }
}
