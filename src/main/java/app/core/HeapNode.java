/*
 * Base for timed tasks kept in a HeapOwner's heap and ordered by nanoTime. scheduleInto inserts a
 * node under its own lock and then the owner's lock, raising its time to the owner's clock if
 * needed. dispose takes the same two locks in the same order, removes the node, and marks it with
 * the DISPOSED sentinel so setHeap and scheduleInto refuse it afterwards. heapIndex starts at -1,
 * before any insertion.
 */
package app.core;

import kotlin.Unit;

public abstract class HeapNode implements Runnable, Comparable, DisposableHandle {
    public long nanoTime;
    public int heapIndex;
    private volatile Object _heap;

    public HeapNode(long nanoTime) {
        this.nanoTime = nanoTime;
        this.heapIndex = -1;
    }

    // Returns 0 once added to the owner, 1 if the event loop has completed, 2 if this node was disposed.
    public final int scheduleInto(long now, HeapOwner heapOwner, DelayedEventLoop eventLoop) {
        // Takes this node's lock, then the owner's, which is the same order dispose uses.
        synchronized (this) {
            if (this._heap == DebugFlags.DISPOSED) {
                return 2;
            }
            synchronized (heapOwner) {
                HeapNode[] nodes = heapOwner.nodes;
                HeapNode heapNode = nodes != null ? nodes[0] : null;
                int marker = DelayedEventLoop.LOAD_MARKER;
                if (UnsafeHolder.unsafe.getIntVolatile(eventLoop, DelayedEventLoop.COMPLETED_OFFSET) == 1) {
                    return 1;
                }
                if (heapNode == null) {
                    // With an empty heap, the owner's clock simply becomes now.
                    heapOwner.timeNow = now;
                } else {
                    long firstTime = heapNode.nanoTime;
                    // Times are compared by subtraction, so ordering survives nanoTime
                    // wrap-around; the reference time is pulled back to the earliest queued time.
                    if (firstTime - now < 0) {
                        now = firstTime;
                    }
                    long ownerTime = heapOwner.timeNow;
                    // The owner's clock only moves forward; for example timeNow 100, head 90 and
                    // now 120 give now 90 and then 100, with timeNow unchanged.
                    if (now - ownerTime > 0) {
                        heapOwner.timeNow = now;
                    } else {
                        now = ownerTime;
                    }
                }
                if (this.nanoTime - now < 0) {
                    // A node due before the reference time is raised to it; in the example above,
                    // nanoTime 95 becomes 100.
                    this.nanoTime = now;
                }
                heapOwner.addImpl(this);
                return 0;
            }
        }
    }

    public final void setHeap(HeapOwner heapOwner) {
        if (this._heap != DebugFlags.DISPOSED) {
            this._heap = heapOwner;
        } else {
            // Once disposed, the node cannot be attached to a heap again.
            CollectionFactory.failRequirement("Failed requirement.");
        }
    }

    @Override
    public final int compareTo(Object obj) {
        HeapNode heapNode = (HeapNode) obj;
        long difference = this.nanoTime - heapNode.nanoTime;
        // Uses the same subtraction as scheduling, returning -1, 0 or 1.
        if (difference <= 0) {
            return difference < 0 ? -1 : 0;
        }
        return 1;
    }

    @Override
    public final void dispose() {
        synchronized (this) {
            Object heap = this._heap;
            if (heap == DebugFlags.DISPOSED) {
                return;
            }
            HeapOwner heapOwner = heap instanceof HeapOwner ? (HeapOwner) heap : null;
            if (heapOwner != null) {
                synchronized (heapOwner) {
                    Object currentHeap = this._heap;
                    // Removal happens only if the stored heap is also a PriorityHeap; the node is
                    // marked DISPOSED either way, and a second dispose returns early.
                    PriorityHeap priorityHeap = currentHeap instanceof PriorityHeap ? (PriorityHeap) currentHeap : null;
                    if (priorityHeap != null) {
                        heapOwner.removeAt(this.heapIndex);
                    }
                }
            }
            this._heap = DebugFlags.DISPOSED;
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public String toString() {
        return "Delayed[nanos=" + this.nanoTime + "]";
    }
}
