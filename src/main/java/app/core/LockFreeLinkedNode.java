/*
 * A node of a lock-free doubly linked list whose next and prev links are volatile fields, accessed
 * through Unsafe at offsets computed once. Subclasses report logical deletion through isRemoved.
 * removeNode then unlinks the node by walking to its nearest live neighbours and joining them, and
 * starts over when either neighbour is removed at the same time. A next link that holds
 * LockFreeMarkers.CLOSED reads as null.
 */
package app.core;

import sun.misc.Unsafe;

public abstract class LockFreeLinkedNode {
    public static final int STATE_INIT;
    /**
     * Every Unsafe access to the two links uses these offsets. If a field cannot be found during
     * class setup, the error is thrown again unchecked.
     */
    public static final long nextOffset;
    public static final long prevOffset;
    private volatile Object _next$volatile;
    private volatile Object _prev$volatile;

    static {
        try {
            STATE_INIT = 0;
            nextOffset = UnsafeAccess.UNSAFE.objectFieldOffset(LockFreeLinkedNode.class.getDeclaredField("_next$volatile"));
            prevOffset = UnsafeAccess.UNSAFE.objectFieldOffset(LockFreeLinkedNode.class.getDeclaredField("_prev$volatile"));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Sets only the prev link. next starts as null, so removeNode returns at once until a
     * successor is set.
     */
    public LockFreeLinkedNode(RenderTarget renderTarget) {
        this._prev$volatile = renderTarget;
    }

    public final void clearPrev() {
        UnsafeAccess.UNSAFE.putObjectVolatile(this, prevOffset, null);
    }

    public final LockFreeLinkedNode getNext() {
        Object next = UnsafeAccess.UNSAFE.getObjectVolatile(this, nextOffset);
        if (next == LockFreeMarkers.CLOSED) {
            return null;
        }
        return (LockFreeLinkedNode) next;
    }

    public abstract boolean isRemoved();

    // Unlinks this node by joining its nearest live predecessor and successor.
    public final void removeNode() {
        LockFreeLinkedNode next;
        // A node with no successor, or one whose next is CLOSED, is left as it is.
        if (getNext() == null) {
            return;
        }
        retry:
        while (true) {
            Unsafe unsafe = UnsafeAccess.UNSAFE;
            long offset = prevOffset;
            LockFreeLinkedNode prev = (LockFreeLinkedNode) unsafe.getObjectVolatile(this, offset);
            // Walks back past removed predecessors to the nearest live one, or to null at the head
            // of the list.
            while (prev != null && prev.isRemoved()) {
                prev = (LockFreeLinkedNode) UnsafeAccess.UNSAFE.getObjectVolatile(prev, offset);
            }
            next = getNext();
            // Throws NullPointerException if next has become null since the check above.
            next.getClass();
            while (true) {
                LockFreeLinkedNode current = next;
                // Walks forward past removed successors. It stops at a removed node that has no
                // next, and that node becomes the target of the join.
                if (!current.isRemoved() || (next = current.getNext()) == null) {
                    while (true) {
                        Object currentPrev = UnsafeAccess.UNSAFE.getObjectVolatile(current, offset);
                        // A successor whose prev is null keeps null; any other successor gets the
                        // live predecessor.
                        LockFreeLinkedNode newPrev = currentPrev == null ? null : prev;
                        do {
                            // The compare-and-swap fails if another thread changed current's prev.
                            // The loop then retries while that link is unchanged, and rereads it
                            // otherwise.
                            if (UnsafeAccess.UNSAFE.compareAndSwapObject(current, prevOffset, currentPrev, newPrev)) {
                                if (prev != null) {
                                    UnsafeAccess.UNSAFE.putObjectVolatile(prev, nextOffset, current);
                                }
                                // If either end was removed during the join, a removed node may
                                // now be linked, so the whole walk starts over.
                                if ((current.isRemoved() && current.getNext() != null) || (prev != null && prev.isRemoved())) {
                                    continue retry;
                                } else {
                                    return;
                                }
                            }
                        } while (UnsafeAccess.UNSAFE.getObjectVolatile(current, offset) == currentPrev);
                    }
                }
            }
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
