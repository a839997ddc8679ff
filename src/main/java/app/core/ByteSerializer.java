/*
 * Singleton converter for Kotlin Byte values. Its descriptor names the type "kotlin.Byte",
 * deserialize boxes one decoded byte, and serialize writes a single byte.
 */
package app.core;

public final class ByteSerializer implements Converter {
    public static final ByteSerializer INSTANCE;
    public static final PrimitiveSerialDescriptor descriptor;

    static {
        ByteSerializer byteSerializer = new ByteSerializer();
        INSTANCE = byteSerializer;
        descriptor = new PrimitiveSerialDescriptor("kotlin.Byte", TypeConstant.BYTE);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        return Byte.valueOf(decoder.decodeByte());
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        // Any Number is accepted and narrowed with byteValue, so an Integer 300 is written as 44.
        encoder.encodeByte(((Number) obj).byteValue());
    }
}
