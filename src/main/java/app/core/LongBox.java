/*
 * Immutable holder for one long value, set in the constructor.
 */
package app.core;

public final class LongBox {
    public final long value;
    public LongBox(long value) { this.value = value; }
}
