/*
 * Collects named element descriptors for a named owner and refuses duplicate names.
 * registerElement appends to four parallel lists at the same index: the name, the descriptor, an
 * empty annotation list, and an optional flag of false. Index i in every list therefore describes
 * the same element. registeredNames is checked first, so a duplicate leaves every list unchanged.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NamedElementRegistry {

    public final String name;
    public List items;

    public final ArrayList elementNames;
    public final HashSet registeredNames;
    public final ArrayList elements;
    public final ArrayList elementLists;
    public final ArrayList elementFlags;

    public NamedElementRegistry(String name) {
        this.name = name;
        this.items = CollectionsKt.emptyList();
        this.elementNames = new ArrayList();
        this.registeredNames = new HashSet();
        this.elements = new ArrayList();
        this.elementLists = new ArrayList();
        this.elementFlags = new ArrayList();
    }

    public static void registerElement(NamedElementRegistry registry, String elementName, SerialDescriptor descriptor) {
        List annotations = CollectionsKt.emptyList();
        // Each getClass call throws NullPointerException if the registry, name or descriptor is
        // null.
        registry.getClass();
        elementName.getClass();
        descriptor.getClass();
        annotations.getClass();
        // HashSet.add returns false for a name already present, so registering "id" twice throws
        // IllegalArgumentException naming "id" and this registry.
        if (registry.registeredNames.add(elementName)) {
            registry.elementNames.add(elementName);
            registry.elements.add(descriptor);
            registry.elementLists.add(annotations);
            Boolean optional = false;
            registry.elementFlags.add(optional);
        } else {
            StringBuilder message = StringHelper.builder("Element with name '", elementName, "' is already registered in ");
            message.append(registry.name);
            throw new IllegalArgumentException(message.toString().toString());
        }
    }
}
