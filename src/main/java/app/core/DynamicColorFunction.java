/*
 * Picks one MaterialDynamicColors function by a stored selector and applies it to a DynamicScheme,
 * so one class can stand in for 30 different color lookups wherever a java.util.function.Function
 * is expected. Selectors 0 through 28 each map to their own static method; every other byte value
 * falls to the default branch.
 */
package app.core;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorFunction implements Function {
    /**
     * Read by apply and fixed at construction, so an instance always calls the same lookup method.
     */
    public final byte colorId;

    /**
     * The argument, whatever its name, is stored unchanged as the selector; no range check is
     * made, so an out-of-range value only shows up as the default lookup.
     */
    public DynamicColorFunction(byte validCount) {
        this.colorId = validCount;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.colorId) {
            case 0:
                return MaterialDynamicColors.m1((DynamicScheme) obj);
            case 1:
                return MaterialDynamicColors.b2((DynamicScheme) obj);
            case 2:
                return MaterialDynamicColors.M((DynamicScheme) obj);
            case 3:
                return MaterialDynamicColors.k((DynamicScheme) obj);
            case 4:
                return MaterialDynamicColors.m((DynamicScheme) obj);
            case 5:
                return MaterialDynamicColors.o0((DynamicScheme) obj);
            case 6:
                return MaterialDynamicColors.r((DynamicScheme) obj);
            case 7:
                return MaterialDynamicColors.e((DynamicScheme) obj);
            case 8:
                return MaterialDynamicColors.F((DynamicScheme) obj);
            case 9:
                return MaterialDynamicColors.c0((DynamicScheme) obj);
            case 10:
                return MaterialDynamicColors.f0((DynamicScheme) obj);
            case 11:
                return MaterialDynamicColors.G0((DynamicScheme) obj);
            case 12:
                return MaterialDynamicColors.i((DynamicScheme) obj);
            case 13:
                return MaterialDynamicColors.F0((DynamicScheme) obj);
            case 14:
                return MaterialDynamicColors.e2((DynamicScheme) obj);
            case 15:
                return MaterialDynamicColors.D0((DynamicScheme) obj);
            case 16:
                return MaterialDynamicColors.V((DynamicScheme) obj);
            case 17:
                return MaterialDynamicColors.a2((DynamicScheme) obj);
            case 18:
                return MaterialDynamicColors.s0((DynamicScheme) obj);
            case 19:
                return MaterialDynamicColors.o((DynamicScheme) obj);
            case 20:
                return MaterialDynamicColors.s1((DynamicScheme) obj);
            case 21:
                return MaterialDynamicColors.T1((DynamicScheme) obj);
            case 22:
                return MaterialDynamicColors.h0((DynamicScheme) obj);
            case 23:
                return MaterialDynamicColors.A0((DynamicScheme) obj);
            case 24:
                return MaterialDynamicColors.Y((DynamicScheme) obj);
            case 25:
                return MaterialDynamicColors.W0((DynamicScheme) obj);
            case 26:
                return MaterialDynamicColors.H((DynamicScheme) obj);
            case 27:
                return MaterialDynamicColors.G((DynamicScheme) obj);
            case 28:
                return MaterialDynamicColors.v((DynamicScheme) obj);
            // Reached for bytes 29 to 127 and every negative selector, e.g. 29 and -1 both call
            // I1.
            default:
                return MaterialDynamicColors.I1((DynamicScheme) obj);
        }
    }
}
