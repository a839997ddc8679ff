/*
 * Segment that holds SEGMENT_SIZE acquirer slots in an atomic array. Clearing a slot marks it
 * CANCELLED and then calls afterSlotClear, and toString shows the id and identity hash.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

public final class SemaphoreSegment extends Segment {
    public final AtomicReferenceArray acquirers = new AtomicReferenceArray(SemaphoreConstants.SEGMENT_SIZE);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public int getSize() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    @Override
    public void clearSlot(int index, CoroutineContext context) {
        // The marker is stored before afterSlotClear runs, so that call already sees the slot as
        // cancelled.
        this.acquirers.set(index, SemaphoreConstants.CANCELLED);
        afterSlotClear();
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + "]";
    }
}
