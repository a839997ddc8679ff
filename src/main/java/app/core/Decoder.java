/*
 * Reads typed primitive, enum, inline and nullable values from an encoded source. Structured
 * values start with beginStructure, which returns a CompositeDecoder for their fields.
 */
package app.core;

public interface Decoder {
    CompositeDecoder beginStructure(SerialDescriptor sd);

    boolean decodeBoolean();

    byte decodeByte();

    char decodeChar();

    double decodeDouble();

    int decodeEnum(SerialDescriptor sd);

    float decodeFloat();

    Decoder decodeInline(SerialDescriptor sd);

    int decodeInt();

    long decodeLong();

    boolean decodeNotNullMark();

    Void decodeNull();

    Object decodeSerializableValue(Deserializer deserializer);

    short decodeShort();

    String decodeString();
}
