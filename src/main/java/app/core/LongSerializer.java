/*
 * Singleton converter for Kotlin Long values. Its descriptor names the type "kotlin.Long",
 * deserialize boxes one decoded long, and serialize writes a long.
 */
package app.core;

public final class LongSerializer implements Converter {
    public static final LongSerializer INSTANCE;
    public static final PrimitiveSerialDescriptor descriptor;

    static {
        LongSerializer longSerializer = new LongSerializer();
        INSTANCE = longSerializer;
        descriptor = new PrimitiveSerialDescriptor("kotlin.Long", TypeConstant.LONG);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        return Long.valueOf(decoder.decodeLong());
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        // Any Number is narrowed with longValue, so a Double 2.9 is written as 2.
        encoder.encodeLong(((Number) obj).longValue());
    }
}
