package app.core;

/**
 * Combines CoroutineScope and ChannelReceiver with no members of its own.
 */
public interface ConsumerSink extends CoroutineScope, ChannelReceiver {
}
