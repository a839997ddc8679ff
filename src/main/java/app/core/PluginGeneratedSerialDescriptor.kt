/*
 * Describes a generated class by a serial name, a fixed element count and element names filled in
 * one by one through addElement. Child serializers, type-parameter descriptors and the hash are
 * produced lazily by DescriptorInitializer with selectors 0, 1 and 2. PUBLICATION mode allows
 * concurrent computation and keeps only the first published result. Element descriptors are looked
 * up by index in the child serializers.
 */
package app.core

/**
 * Describes a class by its name and a fixed number of elements,
 * whose names are registered in order through [addElement].
 */
internal open class PluginGeneratedSerialDescriptor(
    private val serialName: String,
    private val kind: SerialKindHolder?,
    private val elementsCount: Int
) : Message, Warmer {

    /**
     * The index stays at -1 until the first addElement, which pre-increments it to 0.
     */
    private var index = -1

    private val elementNames: Array<String> =
        Array(elementsCount) { "[UNINITIALIZED]" }

    @JvmField
    protected val annotations: Array<MutableList<Annotation>?> = arrayOfNulls(elementsCount)

    @JvmField
    protected val optionals = BooleanArray(elementsCount)

    /**
     * This map stays empty until the last element is added, so getElementNames returns an empty
     * set before then.
     */
    private var indicesMap: Map<String, Int> = emptyMap()

    private val childSerializers: Lazy<Any?> =
        lazy(LazyThreadSafetyMode.PUBLICATION, DescriptorInitializer(this, 0))

    private val typeParameterDescriptors: Lazy<Any?> =
        lazy(LazyThreadSafetyMode.PUBLICATION, DescriptorInitializer(this, 1))

    private val cachedHashCode: Lazy<Any?> =
        lazy(LazyThreadSafetyMode.PUBLICATION, DescriptorInitializer(this, 2))

    override fun getSerialName() = serialName

    override fun getElementNames(): Set<String> = indicesMap.keys

    override fun isNullable() = false

    override fun getElementsCount(): Int = elementsCount

    override fun getElementName(index: Int): String = elementNames[index]

    @Suppress("UNCHECKED_CAST")
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginGeneratedSerialDescriptor) return false
        if (serialName != other.getSerialName()) return false
        // The arrays are compared by content, and two null arrays count as equal.
        if (!(typeParameterDescriptors.value as Array<Message>?)
                .contentEquals(other.typeParameterDescriptors.value as Array<Message>?)
        )
            return false
        if (elementsCount != other.getElementsCount()) return false
        // Only each element's serial name and kind are compared, not the element names.
        for (i in 0 until elementsCount) {
            if (getElementDescriptor(i).getSerialName() != other.getElementDescriptor(i).getSerialName())
                return false
            if (getElementDescriptor(i).getKind() != other.getElementDescriptor(i).getKind())
                return false
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun getElementDescriptor(index: Int): Message {
        return (childSerializers.value as Array<StructuredConcurrency>)[index].descriptor
    }

    public override fun isElementOptional(index: Int): Boolean = optionals[index]

    override fun getKind(): BenchmarkHelper = DescriptorKinds.GENERATED_CLASS

    fun addElement(name: String) {
        // A call after all elementsCount slots are filled pushes the index past the arrays and
        // throws ArrayIndexOutOfBoundsException.
        val pool = ++index
        elementNames[pool] = name
        optionals[pool] = false
        annotations[pool] = null
        // The map is built once, when the final slot is filled: with elementsCount 3, the third
        // call (pool 2) builds it. A repeated name keeps its later index.
        if (pool == elementsCount - 1) {
            val map = HashMap<String, Int>()
            for (i in elementNames.indices) {
                map[elementNames[i]] = i
            }
            indicesMap = map
        }
    }

    override fun hashCode() = (cachedHashCode.value as Number).toInt()

    override fun isInline() = false

    override fun toString(): String {
        // For example, with two elements this prints Name(a: A, b: B), where A and B are the
        // element descriptors' serial names.
        return (0 until elementsCount).joinToString(separator = ", ", prefix = "$serialName(", postfix = ")") {
            getElementName(it) + ": " + getElementDescriptor(it).getSerialName()
        }
    }
}
