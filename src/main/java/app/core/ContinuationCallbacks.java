/*
 * Continuation extension that declares resume attempts with a completion step, cancellation and
 * its handlers, and resuming directly or through a given CoroutineDispatcher.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public interface ContinuationCallbacks extends Continuation {
    
    ErrorFactory tryResume(Object value, Function3 block);
    
    void completeResume(Object token, Function3 block);
    
    boolean cancel(Throwable cause);
    
    void onCancellation(Function1 block);
    
    void resumeValue(Object value);
    
    void resumeWithDispatcher(CoroutineDispatcher dispatcher, Object value);
}
