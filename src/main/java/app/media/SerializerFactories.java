/*
 * Static factories for contextual serializer entries and nullable serializers.
 */
package app.media;

import kotlin.reflect.KClass;

public abstract class SerializerFactories {
    public static final ContextualSerializerEntry contextual(KClass kClass, KSerializer kSerializer) {
        return new ContextualSerializerEntry(kClass, kSerializer);
    }

    public static final KSerializer nullable(KSerializer kSerializer) {
        // A serializer whose descriptor is already nullable is returned as it is, instead of being
        // wrapped.
        return kSerializer.getDescriptor().isNullable() ? kSerializer : new NullableSerializer(kSerializer);
    }
}
