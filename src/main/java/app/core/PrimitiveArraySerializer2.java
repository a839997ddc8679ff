/*
 * Base serializer for collections whose elements all go through one element serializer.
 * Deserialization reads elements one by one at consecutive indexes into a builder. Serialization
 * opens a collection of known size, writes each element taken from the iterator, then closes the
 * structure. readElement ends in appendBoxed, which always throws, so subclasses must override one
 * of the two for reading to work.
 */
package app.core;

import java.util.Iterator;

public abstract class PrimitiveArraySerializer2 extends CollectionSerializer {
    public final Converter serializer;

    public PrimitiveArraySerializer2(Converter primitiveSerializer) {
        this.serializer = primitiveSerializer;
    }

    @Override
    public final void readAll(CompositeDecoder decoder, Object builder, int startIndex, int size) {
        // A negative size means the count is unknown, which this bulk read rejects; e.g.
        // startIndex 2 and size 3 read indexes 2, 3 and 4.
        if (size >= 0) {
            for (int index = 0; index < size; ++index) {
                readElement(decoder, startIndex + index, builder);
            }
            return;
        }
        CollectionFactory.throwIllegalArgumentMessage("Size must be known in advance when using READ_ALL");
    }

    @Override
    public void readElement(CompositeDecoder decoder, int index, Object builder) {
        Object value = decoder.decodeSerializableElement(getDescriptor(), index, (Deserializer) this.serializer, null);
        appendBoxed(index, builder, value);
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        int size = sizeOf(obj);
        SerialDescriptor descriptor = getDescriptor();
        CompositeEncoder composite = encoder.beginCollection(descriptor, size);
        Iterator iterator = iteratorOf(obj);
        // The loop count comes from sizeOf, not from the iterator, so both must agree or next()
        // runs out early.
        for (int index = 0; index < size; ++index) {
            Object value = iterator.next();
            composite.encodeSerializableElement(getDescriptor(), index, (Serializer) this.serializer, value);
        }
        composite.endStructure(descriptor);
    }

    public void appendBoxed(int index, Object builder, Object value) {
        GrowableBuffer primitiveBuilder = (GrowableBuffer) builder;
        primitiveBuilder.getClass();
        // If the builder is not a GrowableBuffer, the cast above fails with ClassCastException
        // before this line is reached.
        throw new IllegalStateException("This method lead to boxing and must not be used, use Builder.append instead");
    }
}
