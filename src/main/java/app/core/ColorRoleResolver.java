/*
 * Maps a DynamicScheme to one MaterialDynamicColors result, with the role picked by the kind byte
 * given at construction. apply casts its argument to DynamicScheme, so an argument of any other
 * type raises ClassCastException before any role is chosen.
 */
package app.core;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class ColorRoleResolver implements Function
{
	/**
	 * Each value from 0 to 28 selects its own MaterialDynamicColors method. Any other value,
	 * including a negative byte, selects the default branch.
	 */
	public final byte kind;
	public ColorRoleResolver(byte kind) {this.kind = kind;}

	@Override
	public final Object apply(Object o)
	{
		// A null argument passes this cast and is then handed as-is to the chosen method.
		DynamicScheme scheme = (DynamicScheme) o;
		switch (kind) {
			case 0:
				return MaterialDynamicColors.w1(scheme);
			case 1:
				return MaterialDynamicColors.f2(scheme);
			case 2:
				return MaterialDynamicColors.O1(scheme);
			case 3:
				return MaterialDynamicColors.c1(scheme);
			case 4:
				return MaterialDynamicColors.H0(scheme);
			case 5:
				return MaterialDynamicColors.j(scheme);
			case 6:
				return MaterialDynamicColors.r1(scheme);
			case 7:
				return MaterialDynamicColors.c2(scheme);
			case 8:
				return MaterialDynamicColors.u(scheme);
			case 9:
				return MaterialDynamicColors.Z(scheme);
			case 10:
				return MaterialDynamicColors.n0(scheme);
			case 11:
				return MaterialDynamicColors.F1(scheme);
			case 12:
				return MaterialDynamicColors.q1(scheme);
			case 13:
				return MaterialDynamicColors.V1(scheme);
			case 14:
				return MaterialDynamicColors.s(scheme);
			case 15:
				return MaterialDynamicColors.A1(scheme);
			case 16:
				return MaterialDynamicColors.b0(scheme);
			case 17:
				return MaterialDynamicColors.d2(scheme);
			case 18:
				return MaterialDynamicColors.d1(scheme);
			case 19:
				return MaterialDynamicColors.x0(scheme);
			case 20:
				return MaterialDynamicColors.E1(scheme);
			case 21:
				return MaterialDynamicColors.g(scheme);
			case 22:
				return MaterialDynamicColors.t1(scheme);
			case 23:
				return MaterialDynamicColors.L(scheme);
			case 24:
				return MaterialDynamicColors.d0(scheme);
			case 25:
				return MaterialDynamicColors.L0(scheme);
			case 26:
				return MaterialDynamicColors.M0(scheme);
			case 27:
				return MaterialDynamicColors.U(scheme);
			case 28:
				return MaterialDynamicColors.a1(scheme);
			// Reached for any kind outside 0 to 28. For example, kind 29, kind 40 and kind -1 all
			// end up here.
			default:
				return MaterialDynamicColors.N1(scheme);
		}
	}
}
