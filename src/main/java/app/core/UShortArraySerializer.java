/*
 * Serializes UShortArray values for PrimitiveArraySerializer: writeContent encodes the first size
 * elements as inline shorts, while decoding goes through a growable UShortBuffer made by toBuilder
 * and filled by readElement. A shared instance is built with UShortConverters.instance, and empty
 * returns a zero-length array.
 */
package app.core;

import kotlin.UShort;
import kotlin.UShortArray;

public final class UShortArraySerializer extends PrimitiveArraySerializer {
    public static final UShortArraySerializer instance = new UShortArraySerializer(UShortConverters.instance);

    public UShortArraySerializer(Converter converter) {
        super(converter);
    }

    @Override
    public final int collectionSize(Object obj) {
        short[] arr = ((UShortArray) obj).unbox_impl();
        return UShortArray.getSize_impl(arr);
    }

    @Override
    public final void readElement(CompositeDecoder decoder, int i, Object obj) {
        UShortBuffer builder = (UShortBuffer) obj;
        short value = UShort.constructor_impl(decoder.decodeInlineElement(descriptor, i).decodeShort());
        // Space is reserved before the write at builder.size, which then advances by one, so
        // elements land in read order.
        ArrayBuilders.reserveNext(builder);
        UShortArray.set_01HTLdE(builder.data, builder.size++, value);
    }

    @Override
    public final Object toBuilder(Object obj) {
        short[] arr = ((UShortArray) obj).unbox_impl();
        UShortBuffer builder = new UShortBuffer();
        // The builder starts from the given array with its full length as size, so decoded
        // elements are appended after the existing ones.
        builder.data = arr;
        int size = UShortArray.getSize_impl(arr);
        builder.size = size;
        builder.ensureCapacity(10);
        return builder;
    }

    @Override
    public final Object empty() {
        return UShortArray.box_impl(UShortArray.constructor_impl(0));
    }

    @Override
    public final void writeContent(SerialEncoder encoder, Object content, int size) {
        short[] arr = ((UShortArray) content).unbox_impl();
        for (int i = 0; i < size; i++) {
            encoder.encodeInlineElement(descriptor, i).encodeShort(UShortArray.get_Mh2AYeg(arr, i));
        }
    }
}
