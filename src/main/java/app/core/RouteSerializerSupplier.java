/*
 * When invoked, calls one of two RouteSerializerKt helpers on the stored Converter. Kind 0 picks
 * one helper and every other kind picks the other.
 */
package app.core;

import androidx.navigation.serialization.RouteSerializerKt;

import kotlin.jvm.functions.Function0;

public final class RouteSerializerSupplier implements Function0
{
	public final byte kind;
	public final Converter receiver;
	public RouteSerializerSupplier(Converter receiver, byte kind) {this.kind = kind; this.receiver = receiver;}

	@Override
	public final Object invoke()
	{
		final byte kind = this.kind;
		final Converter receiver = this.receiver;

		switch (kind) {
			case 0:
				return RouteSerializerKt.d(receiver);
			default:
				return RouteSerializerKt.a(receiver);
		}
	}
}
