/*
 * Map serializer whose map type depends on kind: kind 0 works with HashMap instances, and kind 1
 * with LinkedHashMap instances, which keep insertion order. The constructor fixes the descriptor
 * from the key and value serializers' descriptors. The other overrides all work on one map object
 * that the caller keeps passing back: newAccumulator creates it, estimateSize, count and
 * entryIterator read it, and toMap hands that same instance out. Each read first casts the object
 * to the type for its kind and null-checks it.
 */
package app.media;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapCodec extends ContainerCodec {
    public final int kind;
    public final MapDescriptor descriptor;

    public MapCodec(KSerializer keySerializer, KSerializer valueSerializer, int kind) {
        super(keySerializer, valueSerializer);
        this.kind = kind;
        // Calling getClass() on a null reference throws NullPointerException, so these calls
        // reject null serializers and descriptors before any descriptor is built.
        keySerializer.getClass();
        valueSerializer.getClass();
        Descriptor keyDescriptor = keySerializer.getDescriptor();
        Descriptor valueDescriptor = valueSerializer.getDescriptor();
        keyDescriptor.getClass();
        valueDescriptor.getClass();
        // Only kind 1 gets the LinkedHashMap serial name; every other kind value, including 0,
        // gets the HashMap one.
        switch (kind) {
            case 1:
                descriptor = new MapDescriptor("kotlin.collections.LinkedHashMap", keyDescriptor, valueDescriptor);
                return;
            default:
                descriptor = new MapDescriptor("kotlin.collections.HashMap", keyDescriptor, valueDescriptor);
                return;
        }
    }

    @Override
    public final Object newAccumulator() {
        // The accumulator is the map that entries are put into; kind 0 gives a HashMap and any
        // other kind a LinkedHashMap.
        switch (kind) {
            case 0:
                return new HashMap();
            default:
                return new LinkedHashMap();
        }
    }

    @Override
    public final Descriptor getDescriptor() {
        switch (kind) {
            case 0:
                return descriptor;
            default:
                return descriptor;
        }
    }

    @Override
    public final Object unwrapFailed(Object obj) {
        switch (kind) {
            case 0:
                throw null;
            default:
                throw null;
        }
    }

    @Override
    public final int estimateSize(Object obj) {
        int size;
        switch (kind) {
            case 0:
                HashMap map = (HashMap) obj;
                map.getClass();
                size = map.size();
                break;
            default:
                AbstractMap map2 = (LinkedHashMap) obj;
                map2.getClass();
                size = map2.size();
                break;
        }
        // Doubles the entry count, so a map of 3 entries yields 6. In kind 0 a LinkedHashMap also
        // passes the HashMap cast, because it is a subclass.
        return size * 2;
    }

    @Override
    public final void releaseItem(int n, Object obj) {
        switch (kind) {
            case 0:
                HashMap map = (HashMap) obj;
                map.getClass();
                return;
            default:
                LinkedHashMap map2 = (LinkedHashMap) obj;
                map2.getClass();
                return;
        }
    }

    @Override
    public final int count(Object o) {
        switch (kind) {
            case 0:
                Map map = (Map) o;
                map.getClass();
                return map.size();
            default:
                Map map2 = (Map) o;
                map2.getClass();
                return map2.size();
        }
    }

    @Override
    public final Object toMap(Object obj) {
        switch (kind) {
            case 0:
                HashMap map = (HashMap) obj;
                map.getClass();
                return map;
            default:
                LinkedHashMap map2 = (LinkedHashMap) obj;
                map2.getClass();
                return map2;
        }
    }

    @Override
    public final Iterator entryIterator(Object o) {
        switch (kind) {
            case 0:
                Map map = (Map) o;
                map.getClass();
                return map.entrySet().iterator();
            default:
                Map map2 = (Map) o;
                map2.getClass();
                return map2.entrySet().iterator();
        }
    }
}
