/*
 * Stores slots in an atomic reference array that grows on demand when a write lands past its end.
 * Reads copy the volatile field to a local first, so the bounds check and the get use the same
 * array even if a resize swaps it. Reads past the end return null instead of throwing.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.ranges.RangesKt;

public final class AtomicSlotArray {
    private volatile AtomicReferenceArray<Object> array;

    public AtomicSlotArray(int initialCapacity) {
        this.array = new AtomicReferenceArray<>(initialCapacity);
    }

    public final int capacity() {
        return this.array.length();
    }

    public final Object slotAt(int index) {
        AtomicReferenceArray<Object> array = this.array;
        return index < array.length() ? (Object) array.get(index) : null;
    }

    public final void putSlot(int index, Slot newSlot) {
        AtomicReferenceArray<Object> original = this.array;
        int oldCapacity = original.length();
        if (index < oldCapacity) {
            original.set(index, newSlot);
            return;
        }
        // Grow to at least double the current capacity
        int newCapacity = RangesKt.coerceAtLeast(index + 1, oldCapacity << 1);
        AtomicReferenceArray<Object> resized = new AtomicReferenceArray<>(newCapacity);
        for (int i = 0; i < oldCapacity; i++) {
            resized.set(i, original.get(i));
        }
        resized.set(index, newSlot);
        // The volatile field is swapped only after the copy and the new slot are stored, so
        // readers never see a partly filled replacement.
        this.array = resized;
    }
}
