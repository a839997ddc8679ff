/*
 * Function1 that takes a String key and passes it, along with the stored Bundle, to NavDeepLink.f
 * when kind is 0 or to NavDestinationImpl.d for any other kind, returning that call's result.
 */
package app.core;

import android.os.Bundle;

import androidx.navigation.NavDeepLink;
import androidx.navigation.internal.NavDestinationImpl;

import kotlin.jvm.functions.Function1;

public final class BundleKeyPredicate implements Function1 {
    public final Bundle args;
    public final byte kind;

    public BundleKeyPredicate(Bundle args, byte kind) {
        this.kind = kind;
        this.args = args;
    }

    @Override
    public Object invoke(Object p1) {
        switch (kind) {
            case 0: return NavDeepLink.f(args, (String) p1);
            default: return NavDestinationImpl.d(args, (String) p1);
        }
    }
}
