/*
 * Encodes and decodes LongArray values one long element at a time through the composite decoder
 * and encoder.
 */
package app.core

internal object LongArraySerializer : PrimitiveArraySerializer<Long, LongArray, LongArrayBuilder>(LongSerializer) {
    override fun empty(): LongArray = LongArray(0)

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: LongArrayBuilder) {
        val value = decoder.decodeLongElement(descriptor, index)
        ArrayBuilderSupport.ensureCapacity(builder)
        // The capacity check comes before the write, and position, the count of stored longs,
        // advances after each one.
        builder.buffer[builder.position++] = value
    }

    override fun LongArray.collectionSize(): Int = size

    override fun LongArray.toBuilder(): LongArrayBuilder {
        val builder = LongArrayBuilder()
        builder.buffer = this
        // Starting position at the current size makes decoded elements append after the existing
        // values.
        builder.position = size
        builder.ensureCapacity(10)
        return builder
    }

    override fun writeContent(encoder: CompositeEncoder, value: LongArray, size: Int) {
        for (i in 0 until size) encoder.encodeLongElement(descriptor, i, value[i])
    }
}
