/*
 * Members of DispatchHolder that stay out of the build: renamed copies of Gson and serialization
 * internals that nothing in the build calls.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.os.Handler
import android.view.PixelCopy
import android.view.Surface
import com.android.module.graphics.video.VideoConvertActivity
import com.android.module.graphics.video.VideoEditingWithSurfaceActivity
import com.android.module.graphics.video.databinding.ActivityVideoEditingWithSurfaceBinding
import com.android.module.graphics.video.model.VideoTestResult
import com.android.module.graphics.video.widget.TextureView720P
import com.google.gson.ReflectionAccessFilter.FilterResult
import com.google.gson.internal.LinkedTreeMap
import java.io.File
import java.lang.ref.SoftReference
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayDeque
import java.util.EnumMap
import java.util.EnumSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * The kind byte set by the constructor chooses the store's type and the branch that
 * getOrCreateInstance, getOrCreateParameterized and toString take; target holds a function, a
 * creator or a map of creators.
 */
class DispatchHolderPending {
    /**
     * Kind 2 gets a ConcurrentHashMap of SerializerEntry keyed by class; any other kind gets a
     * ClassKeyedValues, which the kind 0 branch of getOrCreateInstance reads.
     */
    constructor(c: Function1<*, *>, b1: Byte) {
        kind = b1
        when (b1.toInt()) {
            2 -> {
                target = c
                store = ConcurrentHashMap<Class<*>, SerializerEntry>()
            }
            else -> {
                target = c
                store = ClassKeyedValues()
            }
        }
    }

    /**
     * Kind 3 gets a ConcurrentHashMap of ParameterizedEntry; any other kind gets a
     * ClassKeyedValues, which the kind 1 branch of getOrCreateParameterized reads.
     */
    constructor(c: Function2<*, *, *>, b1: Byte) {
        kind = b1
        when (b1.toInt()) {
            3 -> {
                target = c
                store = ConcurrentHashMap<Class<*>, ParameterizedEntry>()
            }
            else -> {
                target = c
                store = ClassKeyedValues()
            }
        }
    }


    /**
     * Works only when target holds a RegisteredCreator; each call asks it for a new instance.
     */
    override fun create(): Any {
        return (target as RegisteredCreator).newInstance()
    }





    companion object {
        @JvmStatic
        fun describeInstantiationError(c: Class<*>): String? {
            // Interfaces carry the abstract modifier as well, so the interface test must come
            // first for them to get their own message; concrete classes yield null.
            val modifiers: Int = c.modifiers
            if (Modifier.isInterface(modifiers)) {
                return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " + c.name
            }
            return if (Modifier.isAbstract(modifiers)) "Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: " + c.name + "\nSee https://github.com/google/gson/blob/main/Troubleshooting.md#r8-abstract-class" else null
        }
    }

    /**
     * Kind 0 keeps one holder per class whose entry sits behind a SoftReference, so the runtime
     * may reclaim it under memory pressure and a later call rebuilds it.
     */
    fun getOrCreateInstance(kc: KClass<*>): TypeSerializer {
        when (kind.toInt()) {
            0 -> {
                val holder = (store as ClassKeyedValues).get(kc.java)
                var instance: Any? = holder.reference.get()
                if (instance == null) {
                    synchronized(holder) {
                        // Re-reading inside the lock means two threads that both saw null build
                        // only one entry.
                        instance = holder.reference.get()
                        if (instance == null) {
                            instance = EntryLoader(this@DispatchHolder, kc).invoke()
                            holder.reference = SoftReference(instance)
                        }
                    }
                }
                return (instance as SerializerEntry).serializer
            }
            else -> {
                val function1 = target as Function1<KClass<*>, TypeSerializer>
                // Kotlin's getOrPut on a concurrent map never replaces an existing value, but the
                // factory may still run more than once when threads race.
                return (store as ConcurrentHashMap<Class<*>, SerializerEntry>).getOrPut(kc.java, { SerializerEntry(function1.invoke(kc)) }).serializer
            }
        }
    }

    /**
     * The lookup order is: creator for the exact type, creator for the raw class, EnumSet or
     * EnumMap, no-args constructor, default collection or map, then failure messages, with a
     * ReflectiveSupplier built from the class itself as the last resort.
     */
    fun findConstructor(typeInfo: TypeInfo, useUnsafe: Boolean): InstanceSupplier {
        val type: Type = typeInfo.type
        val rawType: Class<*> = typeInfo.rawType
        val creators = target as Map<*, *>
        // Checking the full type first lets a creator registered for List<String> win over one
        // registered for List.
        val typeCreator = creators[type] as RegisteredCreator?
        if (typeCreator != null) {
            return DispatchHolder(typeCreator, type, 4.toByte())
        }
        val rawTypeCreator = creators[rawType] as RegisteredCreator?
        if (rawTypeCreator != null) {
            return DispatchHolder(rawTypeCreator, type, 4.toByte())
        }
        // EnumSet and EnumMap need their enum type from the full type, so they get their own
        // supplier before constructor lookup.
        val enumSupplier: EnumCollectionSupplier? = if (EnumSet::class.java.isAssignableFrom(rawType)) {
            EnumCollectionSupplier(type, 0.toByte())
        } else if (rawType == EnumMap::class.java) {
            EnumCollectionSupplier(type, 1.toByte())
        } else {
            null
        }
        if (enumSupplier != null) {
            return enumSupplier
        }
        val filterResult = CommonUtils.getFilterResult(store as List<*>)
        var constructorSupplier: InstanceSupplier? = null
        if (!Modifier.isAbstract(rawType.modifiers)) {
            val declaredConstructor: Constructor<*>? = try {
                rawType.getDeclaredConstructor()
            } catch (e: NoSuchMethodException) {
                null
            }
            if (declaredConstructor != null) {
                val allow = FilterResult.ALLOW
                // When the filter result is not ALLOW and the constructor cannot be reached, or
                // the result is BLOCK_ALL and the constructor is not public, a FailingSupplier
                // holding the message is returned instead of throwing here.
                if (filterResult != allow && (!AccessVerifier.instance.canAccess(null, declaredConstructor)
                            || filterResult == FilterResult.BLOCK_ALL && !Modifier.isPublic(declaredConstructor.modifiers))) {
                    constructorSupplier = FailingSupplier(
                        "Unable to invoke no-args constructor of " + rawType + "; constructor is not accessible and ReflectionAccessFilter does not permit making it accessible. Register an InstanceCreator or a TypeAdapter for this type, change the visibility of the constructor or adjust the access filter.",
                        0.toByte()
                    )
                } else {
                    var message: String? = null
                    // The constructor is made accessible only when the filter allows it; otherwise
                    // it is used as it is.
                    if (filterResult == allow) {
                        message = try {
                            declaredConstructor.isAccessible = true
                            null
                        } catch (e: Exception) {
                            "Failed making constructor '" + ReflectionText.describeConstructor(declaredConstructor) + "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: " + e.message + ReflectionText.troubleshootingNote(e)
                        }
                    }
                    constructorSupplier = if (message != null) FailingSupplier(message, 0.toByte()) else ReflectiveSupplier(3.toByte(), declaredConstructor)
                }
            }
        }
        if (constructorSupplier != null) {
            return constructorSupplier
        }
        var collectionSupplier: DefaultCollectionSupplier? = null
        if (Collection::class.java.isAssignableFrom(rawType)) {
            // The checks run in reverse: rawType.isAssignableFrom(ArrayList) holds for ArrayList
            // and its supertypes, so List or Collection give 19, Set gives 22, SortedSet gives 23
            // and Queue gives 24.
            if (rawType.isAssignableFrom(ArrayList::class.java)) {
                collectionSupplier = DefaultCollectionSupplier(19.toByte())
            } else if (rawType.isAssignableFrom(LinkedHashSet::class.java)) {
                collectionSupplier = DefaultCollectionSupplier(22.toByte())
            } else if (rawType.isAssignableFrom(TreeSet::class.java)) {
                collectionSupplier = DefaultCollectionSupplier(23.toByte())
            } else if (rawType.isAssignableFrom(ArrayDeque::class.java)) {
                collectionSupplier = DefaultCollectionSupplier(24.toByte())
            }
        } else if (Map::class.java.isAssignableFrom(rawType)) {
            // LinkedTreeMap is only chosen when the key type is String
            var stringKeyed = rawType.isAssignableFrom(LinkedTreeMap::class.java)
            // A raw Map, with no type arguments, keeps stringKeyed true; Map<Integer, X> turns it
            // false and falls through to LinkedHashMap.
            if (stringKeyed && type is ParameterizedType) {
                val typeArguments = type.actualTypeArguments
                stringKeyed = typeArguments.isNotEmpty() && CommonUtils.getRawType(typeArguments[0]) == String::class.java
            }
            if (stringKeyed) {
                collectionSupplier = DefaultCollectionSupplier(25.toByte())
            } else if (rawType.isAssignableFrom(LinkedHashMap::class.java)) {
                collectionSupplier = DefaultCollectionSupplier(26.toByte())
            } else if (rawType.isAssignableFrom(TreeMap::class.java)) {
                collectionSupplier = DefaultCollectionSupplier(27.toByte())
            } else if (rawType.isAssignableFrom(ConcurrentHashMap::class.java)) {
                collectionSupplier = DefaultCollectionSupplier(20.toByte())
            } else if (rawType.isAssignableFrom(ConcurrentSkipListMap::class.java)) {
                collectionSupplier = DefaultCollectionSupplier(21.toByte())
            }
        }
        if (collectionSupplier != null) {
            return collectionSupplier
        }
        // Reached only when no creator, constructor or default collection matched.
        val message = describeInstantiationError(rawType)
        if (message != null) {
            return FailingSupplier(message, 0.toByte())
        }
        // When Unsafe use is not permitted, the class fails with a plain request to register a
        // creator or adapter.
        if (!useUnsafe) {
            return FailingSupplier(
                "Unable to create instance of " + rawType + "; Register an InstanceCreator or a TypeAdapter for this type.",
                0.toByte()
            )
        }
        if (filterResult != FilterResult.ALLOW) {
            return FailingSupplier(
                "Unable to create instance of " + rawType + "; ReflectionAccessFilter does not permit using reflection or Unsafe. Register an InstanceCreator or a TypeAdapter for this type or adjust the access filter to allow using reflection.",
                0.toByte()
            )
        }
        return ReflectiveSupplier(4.toByte(), rawType)
    }

    /**
     * Results are cached per class and then per list of type arguments, each type wrapped in a
     * TypeKey; runCatching stores failures as well, so a factory that throws for a key is not run
     * again for it.
     */
    fun getOrCreateParameterized(kc: KClass<*>, list: ArrayList<KType>): Result<TypeSerializer> {
        when (kind.toInt()) {
            1 -> {
                // Kind 1 uses the same soft-referenced, double-checked holder as the kind 0 branch
                // of getOrCreateInstance.
                val holder = (store as ClassKeyedValues).get(kc.java)
                var entry: Any? = holder.reference.get()
                if (entry == null) {
                    synchronized(holder) {
                        entry = holder.reference.get()
                        if (entry == null) {
                            entry = ParameterizedEntry()
                            holder.reference = SoftReference(entry)
                        }
                    }
                }
                val keys = list.map { TypeKey(it) }
                return (entry as ParameterizedEntry).cache.getOrPut(keys) {
                    runCatching { (target as Function2<KClass<*>, List<KType>, TypeSerializer>).invoke(kc, list) }
                }
            }
            else -> {
                // Every other kind keeps one ParameterizedEntry per class in the concurrent map.
                val entry = (store as ConcurrentHashMap<Class<*>, ParameterizedEntry>).getOrPut(kc.java) { ParameterizedEntry() }
                val keys = list.map { TypeKey(it) }
                return entry.cache.getOrPut(keys) {
                    runCatching { (target as Function2<KClass<*>, List<KType>, TypeSerializer>).invoke(kc, list) }
                }
            }
        }
    }


    override fun toString(): String {
        return when (kind.toInt()) {
            // Kind 5 shows the creator map that target holds; every other kind uses the default
            // Object text.
            5 -> {
                return (target as Map<*, *>).toString()
            }
            else -> {
                super.toString()
            }
        }
    }
}
