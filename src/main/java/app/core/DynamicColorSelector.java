/*
 * Maps a DynamicScheme to one MaterialDynamicColors result, with the role picked by the kind byte
 * given at construction. apply casts its argument to DynamicScheme, so an argument of any other
 * type raises ClassCastException before any role is chosen.
 */
package app.core;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorSelector implements Function
{
	/**
	 * Each value from 0 to 28 selects its own MaterialDynamicColors method. Any other value,
	 * including a negative byte, selects the default branch.
	 */
	public final byte kind;
	public DynamicColorSelector(byte kind) {this.kind = kind;}

	@Override
	public final Object apply(Object o)
	{
		// A null argument passes this cast and is then handed as-is to the chosen method.
		DynamicScheme scheme = (DynamicScheme) o;
		switch (kind) {
			case 0:
				return MaterialDynamicColors.x1(scheme);
			case 1:
				return MaterialDynamicColors.R0(scheme);
			case 2:
				return MaterialDynamicColors.E0(scheme);
			case 3:
				return MaterialDynamicColors.h1(scheme);
			case 4:
				return MaterialDynamicColors.p(scheme);
			case 5:
				return MaterialDynamicColors.y(scheme);
			case 6:
				return MaterialDynamicColors.M1(scheme);
			case 7:
				return MaterialDynamicColors.n1(scheme);
			case 8:
				return MaterialDynamicColors.k1(scheme);
			case 9:
				return MaterialDynamicColors.N0(scheme);
			case 10:
				return MaterialDynamicColors.i1(scheme);
			case 11:
				return MaterialDynamicColors.j1(scheme);
			case 12:
				return MaterialDynamicColors.z(scheme);
			case 13:
				return MaterialDynamicColors.J0(scheme);
			case 14:
				return MaterialDynamicColors.O0(scheme);
			case 15:
				return MaterialDynamicColors.U0(scheme);
			case 16:
				return MaterialDynamicColors.T(scheme);
			case 17:
				return MaterialDynamicColors.U1(scheme);
			case 18:
				return MaterialDynamicColors.W(scheme);
			case 19:
				return MaterialDynamicColors.q(scheme);
			case 20:
				return MaterialDynamicColors.C1(scheme);
			case 21:
				return MaterialDynamicColors.e0(scheme);
			case 22:
				return MaterialDynamicColors.l0(scheme);
			case 23:
				return MaterialDynamicColors.v0(scheme);
			case 24:
				return MaterialDynamicColors.N(scheme);
			case 25:
				return MaterialDynamicColors.y0(scheme);
			case 26:
				return MaterialDynamicColors.r0(scheme);
			case 27:
				return MaterialDynamicColors.b1(scheme);
			case 28:
				return MaterialDynamicColors.K0(scheme);
			// Reached for any kind outside 0 to 28. For example, kind 29, kind 40 and kind -1 all
			// end up here.
			default:
				return MaterialDynamicColors.D(scheme);
		}
	}
}
