/*
 * Wraps a list node so that it prints as "Removed[node]".
 */
package app.core;

public final class RemovedNode {
    public final kotlinx.coroutines.internal.a node;

    public RemovedNode(kotlinx.coroutines.internal.a node) {
        this.node = node;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.node + ']';
    }
}
