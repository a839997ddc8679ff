/*
 * A Function1 bound to one NavControllerImpl that tests a NavDestination with one of two static
 * NavControllerImpl checks, chosen by a byte fixed at construction.
 */
package app.core;

import androidx.navigation.NavDestination;
import androidx.navigation.internal.NavControllerImpl;

import kotlin.jvm.functions.Function1;

public final class NavDestinationPredicate implements Function1 {
    public final byte kind;
    public final NavControllerImpl controller;

    public NavDestinationPredicate(NavControllerImpl navControllerImpl, byte b) {
        this.kind = b;
        this.controller = navControllerImpl;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean result;
        // Kind 0 uses NavControllerImpl.i, and any other value uses NavControllerImpl.c. The
        // argument is cast to NavDestination, so other objects throw ClassCastException.
        switch (this.kind) {
            case 0:
                result = NavControllerImpl.i(this.controller, (NavDestination) obj);
                break;
            default:
                result = NavControllerImpl.c(this.controller, (NavDestination) obj);
                break;
        }
        // Boxed because Function1 returns an Object.
        return Boolean.valueOf(result);
    }
}
