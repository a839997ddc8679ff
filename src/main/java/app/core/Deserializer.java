/*
 * Interface that pairs decoding a value from a Decoder with the SerialDescriptor it describes.
 */
package app.core;

public interface Deserializer {

    public abstract Object deserialize(Decoder decoder);

    public abstract SerialDescriptor getDescriptor();
}
