/*
 * Receives values one at a time through emit, which takes a continuation and so may suspend.
 */
package app.media;

import kotlin.coroutines.Continuation;

public interface FlowCollector {
    Object emit(Object obj, Continuation continuation);
}
