/*
 * Tagged primitive with two constants that are separate objects but built from the same tag byte.
 */
package app.core;

public final class ObjectTag extends TaggedPrimitive {
    public static final ObjectTag FIRST_TAG = new ObjectTag((byte) 25);
    public static final ObjectTag SECOND_TAG = new ObjectTag((byte) 25);

    public ObjectTag(byte b) {
        super(b);
    }
}
