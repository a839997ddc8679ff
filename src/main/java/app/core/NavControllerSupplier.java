/*
 * Function0 that returns the result of one of two static NavController methods applied to the
 * stored controller.
 */
package app.core;

import androidx.navigation.NavController;

import kotlin.jvm.functions.Function0;

/**
 * Supplies one of two values from a NavController, selected by kind.
 */

public final class NavControllerSupplier implements Function0 {
    
    public final byte Kind;
    
    public final NavController controller;
    
    public NavControllerSupplier(NavController controller, byte id) {
        Kind = id;
        this.controller = controller;
    }
    
    @Override
    public final Object invoke() {
        byte s = Kind;
        NavController bs = controller;
        // Kind 0 selects a and any other byte selects b, so only zero versus nonzero matters.
        switch (s) {
            case 0:
                return NavController.a(bs);
            default:
                return NavController.b(bs);
        }
    }
}
