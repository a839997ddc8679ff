/*
 * Gson LinkedTreeMap view iterator whose next returns the node from a() for kind 0, and that
 * node's f field for any other kind.
 */
package app.core;

import com.google.gson.internal.LinkedTreeMap;

public final class LinkedTreeMapViewIterator extends com.google.gson.internal.c {
    public final byte kind;

    public LinkedTreeMapViewIterator(LinkedTreeMap map, byte kind) {
        super(map);
        this.kind = kind;
    }

    @Override
    public final Object next() {
        if (kind != 0) {
            return this.a().f;
        }
        return a();
    }
}
