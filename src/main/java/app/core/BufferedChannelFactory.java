/*
 * Describes a Flow that can open a channel-backed Flow from a context, a capacity and an overflow
 * policy. openBuffered fills in defaults for the arguments flagged in a bit mask and then
 * delegates to openChannel.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;

public interface BufferedChannelFactory extends Flow {
    // Each set bit of mask replaces the matching argument with its default.
    static Flow openBuffered(BufferedChannelFactory factory, CustomCoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int mask) {
        CoroutineContext actualContext = context;
        if ((mask & 1) != 0)
            actualContext = (CoroutineContext) EmptyCoroutineContext.INSTANCE;

        if ((mask & 2) != 0)
            capacity = -3;

        if ((mask & 4) != 0)
            onBufferOverflow = BufferOverflow.SUSPEND;

        // Example: mask 6 keeps the given context but passes capacity -3 and
        // BufferOverflow.SUSPEND, while mask 0 forwards all three arguments unchanged.
        return factory.openChannel(actualContext, capacity, onBufferOverflow);
    }

    Flow openChannel(CoroutineContext p0, int p1, BufferOverflow p2);
}
