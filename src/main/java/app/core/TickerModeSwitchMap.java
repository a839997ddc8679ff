/*
 * Builds, once at class load, a table from TickerMode ordinal to switch case number, with
 * FIXED_PERIOD giving 1 and FIXED_DELAY giving 2.
 */
package app.core;

import kotlinx.coroutines.channels.TickerMode;

public abstract class TickerModeSwitchMap {
    // Maps TickerMode ordinals to switch case numbers.
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[TickerMode.values().length];
        // A constant missing at runtime throws NoSuchFieldError, which is caught so its slot keeps
        // the value 0.
        try {
            mapping[TickerMode.FIXED_PERIOD.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[TickerMode.FIXED_DELAY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
