/*
 * Writes a UInt as an inline Int, so 4294967295u is stored as -1 and restored by toUInt.
 */
package app.media

public object UIntSerializer : KSerializer<UInt> {
    override val descriptor: SerialDescriptor = inlinePrimitiveDescriptor("kotlin.UInt", IntSerializer)

    override fun deserialize(decoder: Decoder): UInt =
        decoder.decodeInline(descriptor).decodeInt().toUInt()

    override fun serialize(encoder: Encoder, value: UInt) {
        encoder.encodeInline(descriptor).encodeInt(value.toInt())
    }
}
