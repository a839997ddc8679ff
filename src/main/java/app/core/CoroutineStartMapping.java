/*
 * Builds a table once, at class load, that maps each CoroutineStart ordinal to the case numbers 1
 * to 4 that switch statements on that enum use.
 */
package app.core;

import kotlinx.coroutines.CoroutineStart;

/**
 * Switch indices for the CoroutineStart constants.
 */
public abstract class CoroutineStartMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The array is sized from the enum as it is at run time, so any constant not listed maps
        // to 0. Each NoSuchFieldError catch keeps a missing constant from aborting the rest of the
        // table.
        int[] mapping = new int[CoroutineStart.values().length];
        try {
            mapping[CoroutineStart.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[CoroutineStart.ATOMIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[CoroutineStart.UNDISPATCHED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[CoroutineStart.LAZY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
