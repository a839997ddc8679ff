/*
 * Sets, and later restores, the thread-local values carried by a coroutine context.
 * updateThreadContext sets the context's values and returns what is needed to undo them: a
 * sentinel when there are none, the prior value for a single element, or a ThreadState for
 * several. That result must later be passed to restoreThreadContext together with the same
 * context.
 */
package app.media;

import kotlin.coroutines.CoroutineContext;

public abstract class ThreadContextUtils {

    public static final Symbol noThreadElements = new Symbol("NO_THREAD_ELEMENTS", 4);
    public static final FoldOperation countFold = new FoldOperation(10);
    public static final FoldOperation findFold = new FoldOperation(11);
    public static final FoldOperation initFold = new FoldOperation(12);

    public static final void restoreThreadContext(CoroutineContext coroutineContext, Object obj) {
        if (obj != noThreadElements) {
            if (obj instanceof ThreadState) {
                ThreadState threadState = (ThreadState) obj;
                // Values are restored from the last element to the first. With two elements, index
                // 1 is set, then index 0, and then the loop returns.
                int length = threadState.elements.length - 1;
                if (length >= 0) {
                    while (true) {
                        int i = length - 1;
                        ThreadContextElement threadContextElement = threadState.elements[length];
                        ((ThreadLocalElement) threadContextElement).threadLocal.set(threadState.values[length]);
                        if (i < 0) {
                            return;
                        } else {
                            length = i;
                        }
                    }
                } else {
                    return;
                }
            } else {
                ((ThreadLocalElement) ((ThreadContextElement) coroutineContext.fold(null, findFold))).threadLocal.set(obj);
            }
        }
    }

    public static final Object countThreadElements(CoroutineContext coroutineContext) {
        Object fold = coroutineContext.fold(0, countFold);
        return fold;
    }

    public static final Object updateThreadContext(CoroutineContext coroutineContext, Object obj) {
        if (obj == null) {
            obj = countThreadElements(coroutineContext);
        }
        // A zero count yields the sentinel, which restoreThreadContext ignores.
        if (obj == Integer.valueOf(0)) {
            return noThreadElements;
        }
        if (obj instanceof Integer) {
            return coroutineContext.fold(new ThreadState(((Number) obj).intValue(), coroutineContext), initFold);
        }
        ThreadLocalElement threadLocalElement = (ThreadLocalElement) ((ThreadContextElement) obj);
        ThreadLocal threadLocal = threadLocalElement.threadLocal;
        // The old value is read before the new one is set, so it can be returned and put back
        // later.
        Object obj2 = threadLocal.get();
        threadLocal.set(threadLocalElement.value);
        return obj2;
    }
}
