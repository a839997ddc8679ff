/*
 * Initialization error state for a network failure that recovers by waiting for a connection
 * event. recover adds itself to the shared DebugFlags listener set and blocks on a condition
 * variable for up to 600000 ms (ten minutes). It then unregisters and returns either the stored
 * fallback state or a new timeout error state.
 */
package app.core;

import android.os.ConditionVariable;

import java.util.HashSet;

public final class NetworkUnavailableError extends InitErrorState {

    public ConditionVariable connectionSignal;

    public final BenchmarkHelper fallback;

    @Override
    public final BenchmarkHelper recover() {
        InitLog.debug("Unity Ads init: network error, waiting for connection events");
        // A fresh, closed condition variable for each call, so the wait starts unsignalled.
        this.connectionSignal = new ConditionVariable();
        HashSet errors = DebugFlags.connectionListeners;
        // The listener set is created lazily and shared through a static field.
        if (errors == null) {
            errors = new HashSet<>();
            DebugFlags.connectionListeners = errors;
        }
        errors.add(this);
        DebugFlags.updateConnectionMonitoring();
        long CONNECTION_SIGNAL_TIMEOUT = 600000L;
        // block returns true only if the variable is opened before the timeout, and the calling
        // thread stays blocked until then.
        boolean hasSignal = this.connectionSignal.block(CONNECTION_SIGNAL_TIMEOUT);
        // The set is read again after waiting, and this instance is removed in both outcomes so it
        // does not stay registered.
        HashSet set = DebugFlags.connectionListeners;
        if (hasSignal) {
            if (set != null) {
                set.remove(this);
                DebugFlags.updateConnectionMonitoring();
            }
            return this.fallback;
        }
        if (set != null) {
            set.remove(this);
            DebugFlags.updateConnectionMonitoring();
        }
        // On timeout the result is a plain InitErrorState with the same details, not the fallback.
        return new InitErrorState("network error", new Exception("No connected events within the timeout!"), details);
    }

    public NetworkUnavailableError(Exception cause, BenchmarkHelper fallback, GameDetails details) {
        super("network error", cause, details);
        this.fallback = fallback;
    }

    public static long lastWaitMillis;

    public static int pendingCount;

}
