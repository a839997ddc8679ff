/*
 * One kind byte, fixed at construction, decides which empty collection create returns and how
 * onApplyWindowInsets treats insets. The static helpers do not depend on kind. Each one joins its
 * arguments into a message by plain string concatenation and then throws, so none of them ever
 * returns normally.
 */
package app.core;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Collection constructors, window insets handling and exception helpers, selected by kind.
 */
public final class CollectionFactory
	implements
	OnApplyWindowInsetsListener
{
	/**
	 * This value never changes after construction. Both create and onApplyWindowInsets branch on
	 * it, and any value they do not name goes to their default branch.
	 */
	public final byte kind;

	public CollectionFactory(byte kind) {this.kind = kind;}

	public static void throwConcurrentModification() {
		// Thrown with no message.
		throw new ConcurrentModificationException();
	}

	public static void throwRuntimeWithValue(String message, Object value) {
		throw new RuntimeException(message + value);
	}

	/**
	 * Each call builds a new empty instance, so two calls never return the same collection.
	 */
	public final Object create()
	{
		// Kinds 19 to 24 and 26 pick a specific type. Every other kind, 9 included, yields a TreeMap.
		switch (kind) {
			case 19:
				return new ArrayList<>();
			case 20:
				return new ConcurrentHashMap<>();
			case 21:
				return new ConcurrentSkipListMap<>();
			case 22:
				return new LinkedHashSet<>();
			case 23:
				return new TreeSet<>();
			case 24:
				return new ArrayDeque<>();
			case 26:
				return new LinkedHashMap<>();
			default:
				return new TreeMap<>();
		}
	}

	/**
	 * For kind 8, the view's bottom padding is set to the IME inset and the left, top and right
	 * padding are kept. For example, a keyboard 300 px tall gives a bottom padding of 300, and the
	 * padding goes back to 0 once the keyboard hides. Any other kind reads the system bar insets
	 * but does not use them. Both paths return the insets object unchanged, so nothing is consumed
	 * here.
	 */
	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat uiVisibility)
	{
		switch (kind) {
			case 8: {
				final Insets imeInsets = uiVisibility.getInsets(WindowInsetsCompat.Type.ime());
				view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
								imeInsets.bottom);
				return uiVisibility;
			}
			default: {
				uiVisibility.getInsets(WindowInsetsCompat.Type.systemBars());
				return uiVisibility;
			}
		}
	}

	public static void throwIllegalArgumentWithValue(int length, String message) {
		throw new IllegalArgumentException(message + length);
	}

	public static void throwAlreadyAttached(Fragment fragment, String string) {
		// The message is the given prefix, then the fragment's toString, then a fixed suffix.
		// Because toString is called on fragment, a null fragment raises NullPointerException
		// instead.
		throw new IllegalStateException(string + fragment.toString() + " is already attached to a FragmentManager.");
	}

	public static void throwIllegalArgumentObject(Object name) {
		// Because toString is called on name, a null name raises NullPointerException rather than
		// IllegalArgumentException.
		throw new IllegalArgumentException(name.toString());
	}

	public static void throwIllegalArgumentWithObjects(Object escaped, String message, Object other) {
		throw new IllegalArgumentException(message + escaped + other);
	}

	public static void throwIndexOutOfBounds(String s) {
		throw new IndexOutOfBoundsException(s);
	}

	public static void throwIllegalArgumentRange(String message, int start, int end, Object separator) {
		// The message reads prefix, start, separator, end. For example, ("bad range ", 2, 5, "..")
		// gives "bad range 2..5".
		throw new IllegalArgumentException(message + start + separator + end);
	}

	public static void throwIndexOutOfBoundsRange(String message, int s, Object text, int arrayStart, Object start, int arrayEnd)
	{
		// The pieces are joined in argument order with no separators added. Any spacing or
		// punctuation must already be inside the text arguments.
		throw new IndexOutOfBoundsException(message + s + text + arrayStart + start + arrayEnd);
	}

	public static void throwIllegalArgumentLong(String message, long value)
	{
		// The reassignment only builds the text. Calling toString on a String returns that same
		// text.
		throw new IllegalArgumentException((message = message + value).toString());
	}

	public static void throwIllegalArgumentValues(String message, Object bad, Object range, Object escaped)
	{
		throw new IllegalArgumentException(message + bad + range + escaped);
	}

	public static void throwIllegalArgumentChar(String message, Object first, Object bad, Object escaped, int c)
	{
		// The final int is cast to char before it is appended, so 65 appears as 'A' and not as
		// "65".
		throw new IllegalArgumentException(message + first + bad + escaped + (char) c);
	}

	public static void throwIllegalArgumentSix(String message, Object path, Object family, Object weight, Object slant, Object variationSettings)
	{
		// All five values are appended in order directly after the message, with nothing between
		// them.
		throw new IllegalArgumentException((message = message + path + family + weight + slant + variationSettings).toString());
	}

	public static void throwIllegalStateWithValue(int length, String message) {
		throw new IllegalStateException((message = message + length).toString());
	}

	public static void throwIllegalArgumentMessage(String s) {throw new IllegalArgumentException(s);}

	public static void throwIllegalStateWithObject(String message, Object value) {
		throw new IllegalStateException((message = message + value).toString());
	}

	public static void throwIllegalState(String message) {
		throw new IllegalStateException(message);
	}

	public static void throwUnsupported(String message) {
		throw new UnsupportedOperationException(message);
	}
}
