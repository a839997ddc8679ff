/*
 * Pairs a fixed, possibly null Boolean value with a mutable flag that starts out false.
 */
package app.core;

public final class OptionalFlag {
    public final Boolean value;
    public boolean flag;

    public OptionalFlag(Boolean value) {
        this.value = value;
    }
}
