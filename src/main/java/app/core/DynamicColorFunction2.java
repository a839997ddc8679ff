/*
 * A java.util.function.Function over DynamicScheme. The constructor's byte kind selects which of
 * 29 MaterialDynamicColors accessors is applied to the scheme, and that accessor's result is
 * returned. Kinds 0 to 27 each have their own case, and every other value, including negatives,
 * falls to P1.
 */
package app.core;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorFunction2 implements Function {

    /**
     * Fixed per instance, so each accessor needs its own instance.
     */
    public final byte kind;

    public DynamicColorFunction2(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object o) {
        // The cast comes before the switch, so every branch, the default included, throws
        // ClassCastException for an argument that is not a DynamicScheme.
        DynamicScheme p1 = (DynamicScheme) o;
        switch (kind) {
            case 0: return MaterialDynamicColors.o1(p1);
            case 1: return MaterialDynamicColors.c(p1);
            case 2: return MaterialDynamicColors.P0(p1);
            case 3: return MaterialDynamicColors.k0(p1);
            case 4: return MaterialDynamicColors.H1(p1);
            case 5: return MaterialDynamicColors.R1(p1);
            case 6: return MaterialDynamicColors.b(p1);
            case 7: return MaterialDynamicColors.m0(p1);
            case 8: return MaterialDynamicColors.Y0(p1);
            case 9: return MaterialDynamicColors.E(p1);
            case 10: return MaterialDynamicColors.T0(p1);
            case 11: return MaterialDynamicColors.v1(p1);
            case 12: return MaterialDynamicColors.Q0(p1);
            case 13: return MaterialDynamicColors.X(p1);
            case 14: return MaterialDynamicColors.B1(p1);
            case 15: return MaterialDynamicColors.R(p1);
            case 16: return MaterialDynamicColors.u0(p1);
            case 17: return MaterialDynamicColors.w0(p1);
            case 18: return MaterialDynamicColors.K(p1);
            case 19: return MaterialDynamicColors.Y1(p1);
            case 20: return MaterialDynamicColors.O(p1);
            case 21: return MaterialDynamicColors.d(p1);
            case 22: return MaterialDynamicColors.J(p1);
            case 23: return MaterialDynamicColors.S0(p1);
            case 24: return MaterialDynamicColors.X0(p1);
            case 25: return MaterialDynamicColors.q0(p1);
            case 26: return MaterialDynamicColors.i0(p1);
            case 27: return MaterialDynamicColors.W1(p1);
            default: return MaterialDynamicColors.P1(p1);


        }
    }
}
