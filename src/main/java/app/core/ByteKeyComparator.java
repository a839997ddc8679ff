/*
 * A Comparator whose ordering is chosen by a byte fixed at construction.
 */
package app.core;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ByteKeyComparator implements Comparator {
    public final byte kind;

    public ByteKeyComparator(byte b) {
        this.kind = b;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Kind 0 uses natural ordering and throws ClassCastException for values that are not
        // Comparable. Any other kind compares LeafEntry keys with compareValues, which orders a
        // null key first.
        switch (this.kind) {
            case 0:
                return ((Comparable) obj).compareTo((Comparable) obj2);
            default:
                return ComparisonsKt.compareValues(((LeafEntry) obj).key, ((LeafEntry) obj2).key);
        }
    }
}
