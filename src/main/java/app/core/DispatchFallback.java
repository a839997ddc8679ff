/*
 * Publishes the shared DispatcherHolder instance as a static field, set once when the class loads.
 */
package app.core;

public abstract class DispatchFallback {
    public static final DispatcherHolder scheduler;

    static {
        scheduler = DispatcherHolder.instance;
        int marker = InitMarker.VALUE;
    }
}
