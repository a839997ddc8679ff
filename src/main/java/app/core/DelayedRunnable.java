/*
 * A heap-ordered timed task that runs a wrapped Runnable; its position in the queue comes from the
 * nanoTime passed to HeapNode.
 */
package app.core;

public final class DelayedRunnable extends HeapNode {
    public final Runnable block;

    public DelayedRunnable(Runnable runnable, long nanoTime) {
        super(nanoTime);
        this.block = runnable;
    }

    @Override
    public final void run() {
        this.block.run();
    }

    @Override
    public final String toString() {
        // Gives, for example, "Delayed[nanos=500]" followed directly by the block's own toString
        // text.
        return super.toString() + this.block;
    }
}
