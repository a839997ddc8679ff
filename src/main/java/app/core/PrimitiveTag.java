/*
 * BenchmarkHelper subclass with one shared constant created from tag byte 25.
 */
package app.core;

public final class PrimitiveTag extends BenchmarkHelper {
    public static final PrimitiveTag DEFAULT = new PrimitiveTag((byte) 25);

    public PrimitiveTag(byte b) {
        super(b);
    }
}
