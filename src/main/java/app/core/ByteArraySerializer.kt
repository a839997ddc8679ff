/*
 * Encodes and decodes ByteArray values one byte element at a time through the composite decoder
 * and encoder.
 */
package app.core

internal object ByteArraySerializer : PrimitiveArraySerializer<Byte, ByteArray, ByteArrayBuilder>(ByteSerializer) {
    override fun empty(): ByteArray = ByteArray(0)

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: ByteArrayBuilder) {
        val value = decoder.decodeByteElement(descriptor, index)
        ArrayBuilderSupport.ensureCapacity(builder)
        // The capacity check comes before the write, and position, the count of stored bytes,
        // advances after each one.
        builder.buffer[builder.position++] = value
    }

    override fun ByteArray.collectionSize(): Int = size

    override fun ByteArray.toBuilder(): ByteArrayBuilder {
        val builder = ByteArrayBuilder()
        builder.buffer = this
        // Starting position at the current size makes decoded elements append after the existing
        // bytes.
        builder.position = size
        builder.ensureCapacity(10)
        return builder
    }

    override fun writeContent(encoder: CompositeEncoder, value: ByteArray, size: Int) {
        for (i in 0 until size) encoder.encodeByteElement(descriptor, i, value[i])
    }
}
