/*
 * Delays a NavDeepLink call until invoke runs. At that point, kind picks which of eight static
 * NavDeepLink helpers receives the stored link.
 */
package app.core;

import androidx.navigation.NavDeepLink;

import kotlin.jvm.functions.Function0;

public final class NavDeepLinkSupplier
	implements
	Function0
{
	/**
	 * Values 0 to 6 each select a specific helper. Every other value, negatives included, uses the
	 * default branch.
	 */
	public final byte kind;
	public final NavDeepLink link;
	public NavDeepLinkSupplier(NavDeepLink link, byte kind) {this.kind = kind; this.link = link;}

	@Override
	public final Object invoke()
	{
		final byte kind = this.kind;
		final NavDeepLink link = this.link;

		switch (kind) {
			case 0:
				return NavDeepLink.d(link);
			case 1:
				return NavDeepLink.a(link);
			case 2:
				return NavDeepLink.h(link);
			case 3:
				return NavDeepLink.c(link);
			case 4:
				return NavDeepLink.e(link);
			case 5:
				return NavDeepLink.g(link);
			case 6:
				return NavDeepLink.b(link);
			default:
				return NavDeepLink.i(link);
		}
	}
}
