/*
 * Subclass of BenchmarkHelper that only passes its byte to the superclass constructor.
 */
package app.core;

public final class ByteBackedState extends BenchmarkHelper {
    public ByteBackedState(byte b) {
        super(b);
    }
}
