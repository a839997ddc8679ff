/*
 * Disposable handle for one entry that a flow buffer holds at a given index. Disposing it under
 * the flow's lock replaces the entry with the empty marker and calls k() on the flow. This happens
 * only if the index is still at or after flow.p() and the buffer slot still holds this handle.
 */
package app.core;

import kotlin.Unit;

public final class FlowSlotHandle implements DisposableHandle {
    public final kotlinx.coroutines.flow.x flow;
    public final long index;
    public final Object value;
    public final CoroutineCallback continuation;

    public FlowSlotHandle(kotlinx.coroutines.flow.x flow, long index, Object value, CoroutineCallback continuation) {
        this.flow = flow;
        this.index = index;
        this.value = value;
        this.continuation = continuation;
    }

    @Override
    public final void dispose() {
        kotlinx.coroutines.flow.x flow = this.flow;
        synchronized (flow) {
            if (this.index >= flow.p()) {
                Object[] buffer = flow.h;
                // Fails with NullPointerException if the flow has no buffer.
                buffer.getClass();
                // Masking acts as a modulo only for power-of-two lengths; e.g. index 13 in a
                // buffer of 8 gives slot 5.
                int slotIndex = (int) this.index & buffer.length - 1;
                // The identity check skips clearing when the slot now holds a different entry.
                if (buffer[slotIndex] == this) {
                    BenchmarkHelper.putAtIndex(buffer, this.index, BenchmarkHelper.NO_VALUE);
                    flow.k();
                }
            }
            Unit unit = Unit.INSTANCE;
        }
    }
}
