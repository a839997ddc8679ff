/*
 * Keeps reusable byte segments in per-thread slots so callers can obtain and recycle them instead
 * of allocating. Each slot of POOLS holds a stack linked through next, and the head's limit
 * records the bytes pooled in that stack. obtain pops the head and recycle pushes a detached,
 * unshared segment. While a caller works on a slot it swaps EMPTY_SEGMENT in as a busy marker, so
 * another caller that finds the marker treats the slot as taken and does not wait.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReference;

public abstract class BufferPool {
    public static final BufferSegment EMPTY_SEGMENT = new BufferSegment(new byte[0], 0, 0, false);
    /**
     * Largest power of two not above 2×cores−1, so POOL_SIZE−1 is a valid index mask; with 4
     * cores, highestOneBit(7) gives 4.
     */
    public static final int POOL_SIZE = Integer.highestOneBit((Runtime.getRuntime().availableProcessors() * 2) - 1);
    public static final AtomicReference[] POOLS;

    static {
        int i = POOL_SIZE;
        AtomicReference[] atomicReferenceArr = new AtomicReference[i];
        for (int i2 = 0; i2 < i; i2++) {
            atomicReferenceArr[i2] = new AtomicReference();
        }
        POOLS = atomicReferenceArr;
    }

    public static final void recycle(BufferSegment bufferSegment) {
        // Only a segment that is linked to no other segment may be pooled; otherwise the
        // requirement fails.
        if (bufferSegment.next == null && bufferSegment.prev == null) {
            int i = 0;
            if (!bufferSegment.shared) {
                // The thread id is masked to a slot; with 4 slots, thread 13 maps to 13 & 3 = 1.
                AtomicReference atomicReference = POOLS[(int) (Thread.currentThread().getId() & ((long) (POOL_SIZE - 1)))];
                BufferSegment bufferSegment2 = EMPTY_SEGMENT;
                // Claims the slot atomically; every path that takes a real value out must store
                // one back, or the slot stays marked busy.
                BufferSegment bufferSegment3 = (BufferSegment) atomicReference.getAndSet(bufferSegment2);
                if (bufferSegment3 != bufferSegment2) {
                    if (bufferSegment3 != null) {
                        i = bufferSegment3.limit;
                    }
                    // A slot holds at most 8 segments: at 57344 bytes one more is accepted, giving
                    // 65536, and after that new segments are dropped and the old head is put back
                    // to release the slot.
                    if (i >= 65536) {
                        atomicReference.set(bufferSegment3);
                        return;
                    }
                    bufferSegment.next = bufferSegment3;
                    bufferSegment.pos = 0;
                    bufferSegment.limit = (i + 8192) - 0;
                    atomicReference.set(bufferSegment);
                }
            }
        } else {
            Requirements.fail("Failed requirement.");
        }
    }

    /**
     * Pops the head of this thread's slot, or allocates a new segment when the slot is empty or
     * busy.
     */
    public static final BufferSegment obtain() {
        AtomicReference atomicReference = POOLS[(int) (Thread.currentThread().getId() & ((long) (POOL_SIZE - 1)))];
        BufferSegment bufferSegment = EMPTY_SEGMENT;
        BufferSegment bufferSegment2 = (BufferSegment) atomicReference.getAndSet(bufferSegment);
        // The slot is busy with another caller, so this call allocates and leaves the marker for
        // that caller to replace.
        if (bufferSegment2 == bufferSegment) {
            return new BufferSegment();
        }
        if (bufferSegment2 == null) {
            atomicReference.set(null);
            return new BufferSegment();
        }
        // Storing the next segment releases the slot; limit is reset because on a pooled head it
        // held the stack's byte total.
        atomicReference.set(bufferSegment2.next);
        bufferSegment2.next = null;
        bufferSegment2.limit = 0;
        return bufferSegment2;
    }
}
