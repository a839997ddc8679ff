package app.core;

import kotlin.coroutines.Continuation;

/**
 * Represents a FlowCollector which throws the stored failure on every emit.
 */
public final class ThrowingCollector implements FlowCollector {
    public final Throwable error;

    public ThrowingCollector(Throwable e) {
        this.error = e;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // This never returns normally. rethrow raises error unchanged, checked types included, and
        // the throw keeps javac satisfied.
        throw rethrow(this.error);
    }

    // Throws a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
