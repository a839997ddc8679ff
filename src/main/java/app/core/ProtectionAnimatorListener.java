/*
 * Passes each animation frame, together with the stored Protection, to one of two static
 * Protection helpers. Kind 0 selects one helper and any other kind selects the other.
 */
package app.core;

import android.animation.ValueAnimator;

import androidx.core.view.insets.Protection;

public final class ProtectionAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
	public final byte kind;
	public final Protection protection;
	public ProtectionAnimatorListener(Protection protection, byte kind) {this.kind = kind; this.protection = protection;}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation)
	{
		final byte kind = this.kind;
		final Protection protection = this.protection;

		switch (kind) {
			case 0:
				Protection.b(protection, animation);
				// Without this return, kind 0 would fall through and also run the default branch's
				// helper on the same frame.
				return;
			default:
				Protection.a(protection, animation);
		}
	}
}
