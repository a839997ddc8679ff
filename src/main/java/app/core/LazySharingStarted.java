/*
 * SharingStrategy whose share wraps the subscription count in a new flow; toString reports its
 * name.
 */
package app.core;

public final class LazySharingStarted implements SharingStrategy {
    
    @Override
    public final String toString() {
        return "SharingStarted.Lazily";
    }

    @Override
    public final Flow share(SubscriptionCount subscriptionCount) {
        return new kotlinx.coroutines.flow.y(subscriptionCount);
    }
}
