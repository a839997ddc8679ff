/*
 * Keeps slots, written with SchedulerWorker objects, in an AtomicReferenceArray that is replaced
 * by a larger copy when a write lands past its end. Each call works on the array the volatile
 * field held when it started, and a read past that array's end returns null.
 */
package app.media;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.ranges.RangesKt;

public final class GrowableAtomicArray {
    private volatile AtomicReferenceArray<Object> array;

    public GrowableAtomicArray(int initialCapacity) {
        this.array = new AtomicReferenceArray<>(initialCapacity);
    }

    public final int getLength() {
        return this.array.length();
    }

    public final Object getOrNull(int index) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        if (index >= atomicReferenceArray.length()) {
            return null;
        }
        return atomicReferenceArray.get(index);
    }

    public final void setOrGrow(int index, SchedulerWorker worker) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        int length = atomicReferenceArray.length();
        if (index < length) {
            atomicReferenceArray.set(index, worker);
            return;
        }
        // The new length is at least twice the old one: with length 4, index 5 gives max(6, 8) = 8
        // and index 12 gives max(13, 8) = 13.
        AtomicReferenceArray<Object> grown = new AtomicReferenceArray<>(RangesKt.coerceAtLeast(index + 1, length * 2));
        for (int i = 0; i < length; i++) {
            grown.set(i, atomicReferenceArray.get(i));
        }
        grown.set(index, worker);
        // The volatile write comes after the copy and the new slot are filled, so a reader that
        // gets the new array also sees its contents.
        this.array = grown;
    }
}
