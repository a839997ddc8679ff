/*
 * Pairs a cancellation cause with an int handled flag. The flag's field offset is looked up
 * through Unsafe once, at class load, and kept in handledOffset.
 */
package app.core;

public class CancelledResult {
    private volatile int _handled$volatile;
    public final Throwable cause;
    public static final long handledOffset;

    static {
        try {
            handledOffset = UnsafeHolder.unsafe.objectFieldOffset(CancelledResult.class.getDeclaredField("_handled$volatile"));
        } catch (Throwable thrown) {
            // A lookup failure is rethrown unchanged, so class initialization fails and the class
            // cannot be used.
            throw sneakyThrow(thrown);
        }
    }

    public CancelledResult(boolean handled, Throwable cause) {
        this.cause = cause;
        // Stored as 1 for true and 0 for false.
        this._handled$volatile = handled ? 1 : 0;
    }

    @Override
    public final String toString() {
        // Prints the runtime subclass name, for example "CancelledResult[java.io.IOException]".
        return getClass().getSimpleName() + '[' + this.cause + ']';
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
