package app.core;

/**
 * Passes a capacity of zero to the channel base class.
 */
public abstract class RendezvousChannel extends kotlinx.coroutines.channels.a implements ChannelReceiver {
    public static final int INITIAL_CAPACITY = 0;

    protected RendezvousChannel() {
        super(0);
    }
}
