/*
 * Abstract factory that produces a Converter from the given list.
 */
package app.core;

import java.util.List;

public abstract class SerializerFactory {
    public abstract Converter create(List list);
}
