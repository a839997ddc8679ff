/*
 * Saves and restores the per-thread state of ThreadContextElement entries in a CoroutineContext.
 * updateContext counts the elements unless a count or element is passed in. It then returns
 * NO_THREAD_MARKER when there are none, a single element's saved state, or an ArgumentFrame filled
 * by folding the context. restoreContext expects exactly the value that updateContext returned for
 * the same context, and undoes it.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public abstract class CoroutineThreadContext {

    /**
     * Sentinel meaning no thread elements were found; restoreContext compares against it by
     * identity and does nothing when given it.
     */
    public static final ErrorFactory NO_THREAD_MARKER;

    static {
        NO_THREAD_MARKER = new ErrorFactory("NO_THREAD_ELEMENTS", (byte) 1);
    }


    public static final ActionRunner countThreadElements = new ActionRunner((byte) 12);
    public static final ActionRunner updateContext = new ActionRunner((byte) 13);


    public static final ActionRunner restoreContext = new ActionRunner((byte) 14);

    public static final void restoreContext(CoroutineContext context, Object oldState) {
        if (oldState != NO_THREAD_MARKER) {
            // A state that is not a frame came from a single element, which is found again by
            // folding the context with the updateContext runner before that element restores
            // itself.
            if (!(oldState instanceof ArgumentFrame)) {
                // a single element holds the state
                Object obs = context.fold(null, updateContext);
                obs.getClass();
                ((ThreadContextElement) obs).restoreThreadContext(context, oldState);
            } else {
                // restore the elements in reverse order
                ArgumentFrame frame = (ArgumentFrame) oldState;
                // Elements are restored from last to first: a frame of three restores indices 2,
                // 1, 0, and an empty frame skips the loop.
                int index = frame.descriptors.length - 1;
                if (index >= 0) while (true) {
                    int newIndex = index - 1;
                    ThreadContextElement des = frame.descriptors[index];
                    des.getClass();
                    des.restoreThreadContext(context, frame.values[index]);
                    if (newIndex < 0) break;
                    index = newIndex;
                }
            }
        }
    }

    public static final Object countThreadElements(CoroutineContext context) {
        // Folds from 0 with the counting runner; the getClass call rejects a null result with
        // NullPointerException.
        Object result = context.fold(0, countThreadElements);
        result.getClass();
        return result;
    }

    public static final Object updateContext(CoroutineContext context, Object oldState) {
        Object obs;
        // A null oldState forces a fresh count, while a non-null one is reused as either the count
        // or the single element.
        if (oldState == null) {
            obs = countThreadElements(context);
        } else {
            obs = oldState;
        }

        // A count of zero means there is nothing to save, so the marker is returned. A count of 2
        // folds the context into a two-slot ArgumentFrame. A non-Integer value is the single
        // element itself, which saves its own state.
        if (obs == Integer.valueOf(0)) {
            return NO_THREAD_MARKER;
        } else if (obs instanceof Integer) {
            // several elements: collect their states into a frame
            return context.fold(new ArgumentFrame(((Number) obs).intValue(), context), restoreContext);
        } else {
            // a single element
            return ((ThreadContextElement) obs).updateThreadContext(context);
        }
    }

}
