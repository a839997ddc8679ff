package app.core;

/**
 * Provides a CharSequence interface for a character array, maintaining a reference to the same underlying array.
 * The String is created lazily on the first call to toString and then cached.
 * Note: changes to the array after toString is called are not reflected in the cached String.
 */
public final class CharArrayText 
	implements
	CharSequence 
{
	/**
	 * chars must be set before any call; a null array throws NullPointerException.
	 */
	public char[] chars;
	public String cachedString;

	@Override
	public final char charAt(int index) { return this.chars[index]; }

	@Override
	public final int length() { return this.chars.length; }

	@Override
	public final CharSequence subSequence(int start, int end) {
		// The range is copied, so the returned String does not follow later array edits.
		return new String(this.chars, start, end - start);
	}

	/** 
	 * Converts the character sequence to a String.
	 * The String is created only on the first call and then cached for future use.
	 */
	@Override
	public final String toString()
	{
		String str = this.cachedString;
		if (str == null) this.cachedString = str = new String(this.chars);
		return str;
	}
}
