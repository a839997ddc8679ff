/*
 * Reacts to the end of a channel-backed coroutine: success sends null through channel.p, and a
 * failure goes to channel.c first.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public final class ChannelConsumer extends ChannelActorBase implements ConsumerSink {
    @Override
    public final void onSuccess(Object obj) {
        channel.p(null);
    }

    @Override
    public final void onCompletion(boolean handled, Throwable cause) {
        // The cause goes to the context's exception handler only when channel.c returned false and
        // the caller has not already handled it.
        if (this.channel.c(false, cause) || handled) {
            return;
        }
        ExceptionHandlers.handleCoroutineException(context, cause);
    }

    public ChannelConsumer(CoroutineContext context, kotlinx.coroutines.channels.a channel) {
        super(context, channel);
    }
}
