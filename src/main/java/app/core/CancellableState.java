/*
 * Lets exactly one of two calls claim an int state held in a volatile field and changed only by
 * compare-and-swap. handle moves it from ACTIVE to CANCELLING, interrupts the thread that built
 * the object, then sets CANCELLED. markCancelled moves it from ACTIVE to DISPOSING and disposes
 * the attached resource. Whichever swap from ACTIVE succeeds first decides the outcome, and the
 * later call makes no further state change.
 */
package app.core;

public final class CancellableState extends ThrowableHandler {
    // Accessed through Unsafe by this exact name
    private volatile int _state$volatile;
    /**
     * Read by markCancelled only after it claims ACTIVE, so it must be assigned before then; null
     * skips disposal.
     */
    public DisposableResource disposable;

    static final int ACTIVE     = 0;
    static final int DISPOSING  = 1;
    static final int CANCELLING = 2;
    static final int CANCELLED  = 3;

    /**
     * Captured in the constructor, so handle interrupts the creating thread, not the thread
     * calling handle.
     */
    public final Thread thread;

    public static final long STATE_OFFSET;

    static {
        try {
            // The offset is found once by field name; if the field is renamed, class
            // initialization fails with ExceptionInInitializerError.
            STATE_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(CancellableState.class.getDeclaredField("_state$volatile"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public CancellableState() {
        thread = Thread.currentThread();
    }

    public static void illegalState(int s) {
        throw new IllegalStateException(("Illegal state " + s).toString());
    }

    @Override
    public final boolean isOnCancelling() {
        return true;
    }

    @Override
    public final void handle(Throwable cause) {
        while (true) {
            int s = UnsafeAccess.UNSAFE.getIntVolatile(this, STATE_OFFSET);

            if (s == ACTIVE) {
                if (UnsafeAccess.UNSAFE.compareAndSwapInt(this, STATE_OFFSET, s, CANCELLING)) {
                    thread.interrupt();
                    // CANCELLED is published only after the interrupt, so a markCancelled spinning
                    // on CANCELLING sees an interrupt that was already sent.
                    UnsafeAccess.UNSAFE.putIntVolatile(this, STATE_OFFSET, CANCELLED);
                    return;
                }
                continue;
            } else if (s == DISPOSING || s == CANCELLING || s == CANCELLED) {
                return;
            }

            // Any value outside 0 to 3 throws IllegalStateException naming it.
            illegalState(s);
        }
    }

    public void markCancelled() {
        while (true) {
            int s = UnsafeAccess.UNSAFE.getIntVolatile(this, STATE_OFFSET);

            if (s == ACTIVE) {
                if (UnsafeAccess.UNSAFE.compareAndSwapInt(this, STATE_OFFSET, s, DISPOSING)) {
                    if (disposable != null) disposable.dispose();
                    return;
                }
                continue;
            } else if (s == CANCELLING) {
                // Spin until handle finishes interrupting, so that the interrupt can be cleared
                // below.
                continue;
            } else if (s == CANCELLED) {
                Thread.interrupted();   // consume interruption request
                return;
            }

            illegalState(s);
        }
    }
}
