/*
 * Shared stateless three-argument function that ignores its arguments and always returns null.
 */
package app.core;

import kotlin.jvm.functions.Function3;

public final class NullTriFunction implements Function3 {
    public static final NullTriFunction INSTANCE = new NullTriFunction();

    @Override
    public final Object invoke(Object foldedValue, Object element, Object angle) {
        return null;
    }
}
