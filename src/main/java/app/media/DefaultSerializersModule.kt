/*
 * Stores serializer registrations in maps keyed by KClass and replays them into a
 * SerializersModuleCollector through dumpTo. dumpTo emits class entries first, then polymorphic
 * pairs, then polymorphic defaults, then contextual factories, with one collector call per map
 * entry.
 */
package app.media

import kotlin.reflect.KClass

public class DefaultSerializersModule(
    val classEntries: Map<KClass<*>, ClassEntry<*>>,
    val polymorphicEntries: Map<KClass<*>, Map<KClass<*>, KSerializer<*>>>,
    val polymorphicDefaults: Map<KClass<*>, Function1<*, *>>,
    val namedEntries: Map<*, *>,
    val contextualSerializers: Map<KClass<*>, Function1<*, *>>,
    val strict: Boolean
) : SerializersModule() {

    override fun dumpTo(collector: SerializersModuleCollector) {
        for ((kclass, provider) in classEntries) {
            // A class entry is forwarded as a fixed serializer or as a provider function,
            // depending on its entry type.
            when (provider) {
                is SerializerEntry<*> -> collector.contextual(kclass, provider.serializer)
                is ProviderEntry<*> -> collector.contextualProvider(kclass, provider.provider)
            }
        }
        for ((base, entries) in polymorphicEntries) {
            // One base class may map to several derived classes, so polymorphic is called once per
            // base and derived pair.
            for ((derived, serializer) in entries) {
                collector.polymorphic(base, derived, serializer)
            }
        }
        for ((base, defaultSerializerProvider) in polymorphicDefaults) {
            collector.polymorphicDefault(base, defaultSerializerProvider)
        }
        for ((base, value) in contextualSerializers) {
            collector.contextualFactory(base, value)
        }
    }
}
