/*
 * Abstract factory that builds a KSerializer from a list argument.
 */
package app.media;

import java.util.List;

public abstract class SerializerFactory {
    public abstract KSerializer createSerializer(List list);
}
