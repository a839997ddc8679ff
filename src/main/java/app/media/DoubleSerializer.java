/*
 * Serializer for Double values that goes through the decoder's and encoder's double primitives and
 * reports one shared primitive descriptor.
 */
package app.media;

public final class DoubleSerializer implements KSerializer {
    public static final DoubleSerializer INSTANCE = new DoubleSerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Double", PrimitiveKind.DOUBLE);

    @Override
    public final Object deserialize(Decoder decoder) {
        return Double.valueOf(decoder.decodeDouble());
    }

    @Override
    public final Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder2 encoder, Object obj) {
        // The cast is to Number, so any boxed number is converted to double; a non-Number throws
        // ClassCastException.
        encoder.encodeDouble(((Number) obj).doubleValue());
    }
}
