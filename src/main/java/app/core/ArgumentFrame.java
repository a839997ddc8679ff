/*
 * Holds a coroutine context and two parallel arrays, values and descriptors, of equal length; the
 * size field is not set here and starts at zero.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public final class ArgumentFrame {
    public int size;
    public final CoroutineContext context;
    public final Object[] values;
    public final ArgumentDescriptor[] descriptors;

    public ArgumentFrame(int size, CoroutineContext context) {
        this.context = context;
        this.values = new Object[size];
        this.descriptors = new ArgumentDescriptor[size];
    }
}
