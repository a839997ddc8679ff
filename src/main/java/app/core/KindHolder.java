/*
 * Stores only a kind, narrowed to a byte, so 300 becomes 44.
 */
package app.core;

public final class KindHolder extends kotlinx.coroutines.internal.a
{
	public final byte kind;

	public KindHolder(int kind) { this.kind = (byte) kind; }
}
