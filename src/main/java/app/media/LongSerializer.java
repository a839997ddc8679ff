/*
 * Serializer for Long values that goes through the decoder's and encoder's long primitives and
 * reports one shared primitive descriptor.
 */
package app.media;

public final class LongSerializer implements KSerializer {
    public static final LongSerializer INSTANCE = new LongSerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Long", PrimitiveKind.LONG);

    @Override
    public final Object deserialize(Decoder decoder) {
        return Long.valueOf(decoder.decodeLong());
    }

    @Override
    public final Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder2 encoder, Object obj) {
        // Any boxed Number is accepted and converted to long; a non-Number throws
        // ClassCastException.
        encoder.encodeLong(((Number) obj).longValue());
    }
}
