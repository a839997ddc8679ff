/*
 * Flow slot whose allocate succeeds only while offset is negative, copying the flow's i into it.
 * free resets offset to -1, clears the waiter and returns what the flow's v gives for the old
 * offset.
 */
package app.core;

import kotlin.coroutines.Continuation;

public final class SlotHandle extends AbstractFlowSlot {
    public CoroutineCallback waiter;
    public long offset;

    @Override
    public final boolean allocate(AbstractSlotFlow other) {
        kotlinx.coroutines.flow.x f = (kotlinx.coroutines.flow.x) other;
        long o = offset;

        // A non-negative offset means the slot is already held, so allocation fails.
        if (o >= 0) {
            return false;
        } else {
            // Take the flow's current index and lower its minimum if needed
            long index = f.i;
            if (index < f.j) {
                f.j = index;
            }
            offset = index;
            return true;
        }
    }

    @Override
    public final Continuation[] free(AbstractSlotFlow other) {
        kotlinx.coroutines.flow.x f = (kotlinx.coroutines.flow.x) other;
        long o = offset;
        offset = -1L;
        waiter = null;
        return f.v(o);
    }
}
