/*
 * Static helpers that build an exception message from their arguments and always throw, so call
 * sites stay to one short call; none of them returns normally. IOException and
 * FileNotFoundException are rethrown through sneakyThrow, so callers need no throws clause.
 */
package app.core;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.NoSuchElementException;

public final class ErrorReporter {

    public static void illegalArgument() {
        throw new IllegalArgumentException();
    }

    /**
     * For example (3, 5) gives "Cannot coerce value to an empty range: maximum 3 is less than
     * minimum 5.".
     */
    public static void emptyCoerceRange(int maximum, int minimum) {
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + ".");
    }

    /**
     * The message puts value last even though it is the first parameter; for example (7, "n=",
     * "a", "b") gives "n=ab7".
     */
    public static void illegalArgumentWithValues(int value, String prefix, Object first, Object second) {
        String message = new StringBuilder(prefix).append(first).append(second).append(value).toString();
        throw new IllegalArgumentException(message);
    }

    public static void illegalStateWithCause(Object first, Object second, Object third, Throwable cause) {
        // The pieces are joined with no separators, and a null piece prints as "null".
        String message = "" + first + second + third;
        throw new IllegalStateException(message, cause);
    }

    public static void illegalArgumentWithPair(Object first, String prefix, Object second) {
        // The message order is prefix, first, second, which differs from the parameter order;
        // ("x", "p=", "y") gives "p=xy".
        String message = new StringBuilder(prefix).append(first).append(second).toString();
        throw new IllegalArgumentException(message);
    }

    public static void noSuchElement(String message) {
        throw new NoSuchElementException(message);
    }

    public static void illegalArgumentWithFloat(String prefix, float value, Object suffix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).append(suffix).toString());
    }

    public static void indexOutOfBounds(String prefix, int index, int size, Object middle) {
        // The message order is prefix, index, middle, size, then ")."; for example ("i=", 5, 3,
        // "/") gives "i=5/3).".
        throw new IndexOutOfBoundsException(new StringBuilder(prefix).append(index).append(middle).append(size).append(").").toString());
    }

    public static void illegalState(String prefix, Object value) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IllegalStateException(message);
    }

    public static void illegalStateWithValues(String prefix, Object first, Object second, Object third) {
        String message = new StringBuilder(prefix).append(first).append(second).append(third).toString();
        throw new IllegalStateException(message);
    }

    public static void runtimeWithCause(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void indexOutOfBoundsFrom(StringBuilder builder, int value) {
        // Appends to the caller's builder, so the builder is left changed and holds the final
        // message.
        builder.append(value);
        String message = builder.toString();
        throw new IndexOutOfBoundsException(message);
    }

    public static void belowMinimum(StringBuilder sb, Object minimum) {
        // The caller supplies the start of the message; a builder holding "max 2" and minimum 4
        // gives "max 2 is less than minimum 4.".
        sb.append((Object) " is less than minimum ");
        sb.append(minimum);
        sb.append('.');
        String message = sb.toString();
        throw new IllegalArgumentException(message);
    }

    public static void runtimeFromCause(Throwable cause) {
        throw new RuntimeException(cause);
    }

    public static void writeFailure(int character, int index) {
        // The int is narrowed to char, so (65, 3) gives "Failed writing A at index 3".
        String message = "Failed writing " + (char) character + " at index " + index;
        throw new ArrayIndexOutOfBoundsException(message);
    }

    public static void nullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void runtimeWithValue(String prefix, Object value) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new RuntimeException(message);
    }

    public static void runtime(String message) {
        throw new RuntimeException(message);
    }

    public static void illegalArgumentWithValue(String prefix, Object value) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IllegalArgumentException(message);
    }

    public static void ioException(String prefix, Object value) {
        try {
            // IOException is checked; throwing and catching it here lets sneakyThrow rethrow the
            // same object while this method declares nothing.
            throw new IOException(new StringBuilder(prefix).append(value).toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void fileNotFound(String prefix, Object value) {
        try {
            // Same pattern as ioException: the checked FileNotFoundException leaves the method
            // undeclared, through sneakyThrow.
            throw new FileNotFoundException(new StringBuilder(prefix).append(value).toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
