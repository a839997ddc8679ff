/*
 * One segment in a linked list of slots, each slot holding an acquirer or a cancellation marker,
 * in an atomic array of SemaphoreSymbols.SEGMENT_SIZE entries.
 */
package app.media;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

public final class SemaphoreSegment extends Segment {
    public final AtomicReferenceArray acquirers;

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        this.acquirers = new AtomicReferenceArray(SemaphoreSymbols.SEGMENT_SIZE);
    }

    @Override
    public final int getNumberOfSlots() {
        return SemaphoreSymbols.SEGMENT_SIZE;
    }

    @Override
    public final void onCancellation(int index, CoroutineContext coroutineContext) {
        // The slot is overwritten with CANCELLED before onSlotCleaned runs, so the cleanup step
        // finds the slot already marked.
        this.acquirers.set(index, SemaphoreSymbols.CANCELLED);
        onSlotCleaned();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + ']';
    }
}
