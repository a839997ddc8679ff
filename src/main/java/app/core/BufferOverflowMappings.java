/*
 * Maps each BufferOverflow constant's ordinal to a fixed case number, SUSPEND 1, DROP_LATEST 2,
 * DROP_OLDEST 3, for use in switch statements.
 */
package app.core;

import kotlinx.coroutines.channels.BufferOverflow;

public abstract class BufferOverflowMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized from the runtime enum; a constant missing at runtime is skipped by its catch, and
        // its slot stays 0.
        int[] mapping = new int[BufferOverflow.values().length];
        try {
            mapping[BufferOverflow.SUSPEND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[BufferOverflow.DROP_LATEST.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            mapping[BufferOverflow.DROP_OLDEST.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
