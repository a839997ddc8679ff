/*
 * Comparator whose rule is fixed at construction by a kind byte: one kind orders Strings through
 * GridCore.a, every other kind orders Doubles.
 */
package app.core;

import androidx.constraintlayout.core.utils.GridCore;

import java.util.Comparator;

public final class KeyedComparator implements Comparator {
    public final byte kind;

    public KeyedComparator(byte b) {
        this.kind = b;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result;
        // Kind 0 casts both operands to String; any other kind casts them to Double, so operands
        // of the wrong type throw ClassCastException here.
        switch (this.kind) {
            case 0:
                result = GridCore.a((String) first, (String) second);
                break;
            default:
                result = ((Double) first).compareTo((Double) second);
                break;
        }
        return result;
    }
}
