/*
 * Static helpers that each throw the named exception with a message joined from their arguments;
 * despite the void return type, no call returns normally. The class also serves as an
 * AutoCloser.Watch whose clock is read from AutoCloser.a.
 */
package app.media;

import androidx.fragment.app.Fragment;
import androidx.room.support.AutoCloser;

import com.google.gson.JsonIOException;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

import kotlin.KotlinNothingValueException;
import kotlin.NoWhenBranchMatchedException;

public final class ThrowHelper implements AutoCloser.Watch {
    public static void illegalArgumentWithValue(String str, Object obj) {
        // The message is str followed by obj's string form; a null obj appears as "null".
        throw new IllegalArgumentException(str + obj);
    }

    public static void unsupportedOperation() {
        throw new UnsupportedOperationException();
    }

    public static void illegalArgumentWithObject(String str, Object obj) {
        throw new IllegalArgumentException(str + obj);
    }

    public static void concurrentModification() {
        throw new ConcurrentModificationException();
    }

    /**
     * The message is str then i: illegalArgumentWithInt(3, "bad index ") gives "bad index 3".
     */
    public static void illegalArgumentWithInt(int i, String str) {
        throw new IllegalArgumentException(str + i);
    }

    public static void fragmentAlreadyAttached(Fragment fragment, String str) {
        // str comes first, then the fragment, then the fixed suffix: a prefix of "Fragment "
        // yields "Fragment <fragment> is already attached to a FragmentManager.".
        throw new IllegalStateException(str + fragment.toString() + " is already attached to a FragmentManager.");
    }

    public static void illegalArgumentOf(Object obj) {
        // obj must not be null, or the toString call throws NullPointerException instead.
        throw new IllegalArgumentException(obj.toString());
    }

    public static void illegalArgumentWithPair(Object obj, String str, Object obj2) {
        // The concatenation order is str, obj, obj2, so str comes first although obj is the first
        // parameter.
        throw new IllegalArgumentException(str + obj + obj2);
    }

    public static void indexOutOfBounds(String str) {
        throw new IndexOutOfBoundsException(str);
    }

    public static void illegalArgumentWithRange(String str, int i, int i2, Object obj) {
        // The order is str, i, obj, i2, with the object between the two ints: ("size ", 2, 9, " >
        // ") gives "size 2 > 9".
        throw new IllegalArgumentException(str + i + obj + i2);
    }

    public static void indexOutOfBoundsWithRange(String str, int i, Object obj, int i2, Object obj2, int i3) {
        // The arguments alternate strings and ints: ("i=", 1, " j=", 2, " k=", 3) gives "i=1 j=2
        // k=3".
        throw new IndexOutOfBoundsException(str + i + obj + i2 + obj2 + i3);
    }

    public static void illegalArgumentWithLong(String str, long j) {
        throw new IllegalArgumentException(str + j);
    }

    public static void jsonIo(String str, Object obj) {
        // obj.toString is called explicitly, so a null obj throws NullPointerException.
        throw new JsonIOException(str + obj.toString());
    }

    public static void illegalArgumentWithThree(String str, Object obj, Object obj2, Object obj3) {
        throw new IllegalArgumentException(str + obj + obj2 + obj3);
    }

    public static void illegalArgumentWithThreeAndChar(String str, Object obj, Object obj2, Object obj3, int i) {
        // i is cast to char, so passing ')' appends the character itself rather than its numeric
        // code.
        throw new IllegalArgumentException(str + obj + obj2 + obj3 + (char) i);
    }

    public static void illegalArgumentWithFour(String str, Object obj, Object obj2, Object obj3, Object obj4) {
        throw new IllegalArgumentException(str + obj + obj2 + obj3 + obj4);
    }

    public static void runtimeWithCause(String str, Object obj, Throwable th) {
        // th becomes the cause, so its stack trace is kept under the new exception.
        throw new RuntimeException(str + obj, th);
    }

    public static void nothingValue() {
        throw new KotlinNothingValueException();
    }

    public static void illegalStateWithInt(int i, String str) {
        // The message is str then i, the same order as illegalArgumentWithInt.
        throw new IllegalStateException(str + i);
    }

    public static void illegalStateWithPair(Object obj, String str, Object obj2) {
        // The order is str, obj, obj2, as in illegalArgumentWithPair.
        throw new IllegalStateException(str + obj + obj2);
    }

    public static void illegalArgument(String str) {
        throw new IllegalArgumentException(str);
    }

    public static void illegalStateWithValue(String str, Object obj) {
        throw new IllegalStateException(str + obj);
    }

    public static void wrapRuntime(String str, Object obj, Throwable th) {
        throw new RuntimeException(str + obj, th);
    }

    public static void noWhenBranchMatched() {
        throw new NoWhenBranchMatchedException();
    }

    public static void illegalStateWithIndex(int i, String str) {
        throw new IllegalStateException(str + i);
    }

    public static void illegalState(String str) {
        throw new IllegalStateException(str);
    }

    public static void illegalStateWithObject(String str, Object obj) {
        throw new IllegalStateException(str + obj);
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }

    public static void unsupportedOperationWithMessage(String str) {
        throw new UnsupportedOperationException(str);
    }

    @Override // androidx.room.support.AutoCloser.Watch
    public long getMillis() {
        // The watch's millisecond reading comes from the static AutoCloser.a.
        return AutoCloser.a();
    }
}
