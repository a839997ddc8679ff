/*
 * Serializes Kotlin Short values by routing them through the encoder's and decoder's short
 * primitives. One shared PrimitiveSerialDescriptor names the type "kotlin.Short".
 */
package app.core;

public final class ShortSerializer implements Converter {
    public static final ShortSerializer instance = new ShortSerializer();
    public static final PrimitiveSerialDescriptor descriptor = new PrimitiveSerialDescriptor("kotlin.Short", TypeConstant.SHORT);

    @Override
    public final Object deserialize(Decoder decoder) {
        return Short.valueOf(decoder.decodeShort());
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        // Accepts any Number; shortValue narrows values outside the short range, so 40000 is
        // written as -25536.
        encoder.encodeShort(((Number) obj).shortValue());
    }
}
