/*
 * Array-backed binary min-heap of HeapNode items ordered by compareTo. Each node stores its own
 * slot in index, so it can be removed in place. The size lives in a volatile int read and written
 * through UnsafeAccess at a fixed field offset. add appends and sifts up. removeAt moves the last
 * item into the hole and sifts it up or down. swap keeps every node's index in step with its slot,
 * and removed nodes get their heap cleared and index set to -1.
 */
package app.core;

import java.lang.reflect.Field;
import java.util.Arrays;

public abstract class PriorityHeap {
    /**
     * Resolved once in the static block; a reflection failure is rethrown unchanged and fails
     * class initialization.
     */
    public static final long SIZE_OFFSET;
    private volatile int _size$volatile;
    /**
     * Null until the first add; slots at or beyond size() are null.
     */
    public HeapNode[] items;

    static {
        try {
            Field field = PriorityHeap.class.getDeclaredField("_size$volatile");
            SIZE_OFFSET = UnsafeAccess.INSTANCE.objectFieldOffset(field);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final void add(HeapNode node) {
        // The cast means add works only when this heap is a TaskHeap.
        node.setHeap((TaskHeap) this);
        HeapNode[] a = this.items;
        if (a == null) {
            // The first array holds 4 items; when it fills it doubles, e.g. 4 to 8 to 16.
            a = new HeapNode[4];
            this.items = a;
        } else if (size() >= a.length) {
            a = (HeapNode[]) Arrays.copyOf(a, size() * 2);
            this.items = a;
        }
        int i = size();
        UnsafeAccess.INSTANCE.putIntVolatile(this, SIZE_OFFSET, i + 1);
        // The node goes into the old size position, the first free slot, then rises while it is
        // smaller than its parent.
        a[i] = node;
        node.index = i;
        siftUp(i);
    }

    public final int size() {
        return UnsafeAccess.INSTANCE.getIntVolatile(this, SIZE_OFFSET);
    }

    /**
     * Precondition: items is non-null and i is below size(); the removed node is returned detached
     * from the heap.
     */
    public final HeapNode removeAt(int i) {
        HeapNode[] a = this.items;
        a.getClass();
        // After the decrement, size() is the last node's slot; if i was not last, that node is
        // swapped into i, so the removed node ends up at a[size()].
        UnsafeAccess.INSTANCE.putIntVolatile(this, SIZE_OFFSET, size() - 1);
        if (i < size()) {
            swap(i, size());
            // Example: removing i = 4 from 6 items moves the node at slot 5 into slot 4, whose
            // parent is 1; it sifts up if smaller than that parent, otherwise down.
            int parentIndex = (i - 1) / 2;
            if (i > 0) {
                HeapNode current = a[i];
                current.getClass();
                HeapNode parent = a[parentIndex];
                parent.getClass();
                if (current.compareTo(parent) < 0) {
                    swap(i, parentIndex);
                    siftUp(parentIndex);
                } else {
                    // Sift down: pick the smaller child and swap while the node is larger,
                    // stopping at a leaf or once ordered.
                    while (true) {
                        int child = (2 * i) + 1;
                        if (child >= size()) {
                            break;
                        }
                        HeapNode[] nodes = this.items;
                        nodes.getClass();
                        int rightChild = (2 * i) + 2;
                        if (rightChild < size()) {
                            HeapNode right = nodes[rightChild];
                            right.getClass();
                            HeapNode left = nodes[child];
                            left.getClass();
                            if (right.compareTo(left) < 0) {
                                child = rightChild;
                            }
                        }
                        HeapNode node = nodes[i];
                        node.getClass();
                        HeapNode smallest = nodes[child];
                        smallest.getClass();
                        if (node.compareTo(smallest) <= 0) {
                            break;
                        }
                        swap(i, child);
                        i = child;
                    }
                }
            } else {
                // Slot 0 has no parent, so only sifting down applies.
                while (true) {
                    int child = (2 * i) + 1;
                    if (child >= size()) {
                        break;
                    }
                    HeapNode[] nodes = this.items;
                    nodes.getClass();
                    int rightChild = (2 * i) + 2;
                    if (rightChild < size()) {
                        HeapNode right = nodes[rightChild];
                        right.getClass();
                        HeapNode left = nodes[child];
                        left.getClass();
                        if (right.compareTo(left) < 0) {
                            child = rightChild;
                        }
                    }
                    HeapNode node = nodes[i];
                    node.getClass();
                    HeapNode smallest = nodes[child];
                    smallest.getClass();
                    if (node.compareTo(smallest) <= 0) {
                        break;
                    }
                    swap(i, child);
                    i = child;
                }
            }
        }
        // a is still the items array because removeAt never resizes, so this is the removed node.
        HeapNode node = a[size()];
        node.getClass();
        node.setHeap(null);
        node.index = -1;
        // Clearing the slot drops the heap's reference to the removed node.
        a[size()] = null;
        return node;
    }

    /**
     * Equal keys stop the climb, so a node never passes a parent it ties with.
     */
    public final void siftUp(int i) {
        int parentIndex;
        int i2 = i;
        while (i2 > 0) {
            HeapNode[] a = this.items;
            a.getClass();
            parentIndex = (i2 - 1) / 2;
            HeapNode parent = a[parentIndex];
            parent.getClass();
            HeapNode child = a[i2];
            child.getClass();
            if (parent.compareTo(child) <= 0) {
                return;
            }
            swap(i2, parentIndex);
            i2 = parentIndex;
        }
    }

    /**
     * Both slots must be non-null, or getClass throws NullPointerException.
     */
    public final void swap(int i, int j) {
        HeapNode[] a = this.items;
        a.getClass();
        HeapNode k1 = a[j];
        k1.getClass();
        HeapNode k2 = a[i];
        k2.getClass();
        a[i] = k1;
        a[j] = k2;
        k1.index = i;
        k2.index = j;
    }

    // Rethrows any throwable unchanged, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets the static block write throw sneakyThrow(...), so
        // the compiler sees that block always ends in a throw and the final offset stays
        // definitely assigned.
        throw (T) thrown;
    }
}
