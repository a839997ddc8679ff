/*
 * Choreographer frame callback that passes each frame's time in nanoseconds, together with the
 * continuation given at construction, to HandlerDispatcherKt.a.
 */
package app.core;

import android.view.Choreographer;

import kotlinx.coroutines.android.HandlerDispatcherKt;

public final class FrameCallbackHandler implements Choreographer.FrameCallback {
    public final ContinuationCallbacks continuation;

    public FrameCallbackHandler(ContinuationCallbacks continuationCallbacks) {
        this.continuation = continuationCallbacks;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        HandlerDispatcherKt.a(frameTimeNanos, this.continuation);
    }
}
