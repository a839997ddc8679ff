/*
 * CancelledResult subtype with an extra volatile int flag. The flag's field offset is looked up
 * once through UnsafeAccess for direct volatile access. A lookup failure is rethrown unchanged and
 * fails class initialization.
 */
package app.core;

import java.lang.reflect.Field;

public final class ResumedFailure extends CancelledResult {
    public static final long RESUMED_OFFSET;
    private volatile int _resumed$volatile;

    static {
        try {
            Field field = ResumedFailure.class.getDeclaredField("_resumed$volatile");
            RESUMED_OFFSET = UnsafeAccess.INSTANCE.objectFieldOffset(field);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public ResumedFailure(boolean cancelled, Throwable cause) {
        super(cancelled, cause);
    }

    // Rethrows any throwable unchanged, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets the static block write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
