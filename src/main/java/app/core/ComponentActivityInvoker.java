/*
 * Function0 that calls one of five static ComponentActivity methods on a stored activity and
 * returns that call's result. A selector byte, fixed at construction, picks the method.
 */
package app.core;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

public final class ComponentActivityInvoker implements Function0 {
    public final byte selector;
    public final ComponentActivity activity;

    public ComponentActivityInvoker(ComponentActivity componentActivity, byte selector) {
        this.selector = selector;
        this.activity = componentActivity;
    }

    @Override
    public final Object invoke() {
        byte b = this.selector;
        ComponentActivity componentActivity = this.activity;
        // Selectors 0 to 3 each pick their own method; every other value, negatives included,
        // falls to the default branch.
        switch (b) {
            case 0:
                return ComponentActivity.l(componentActivity);
            case 1:
                return ComponentActivity.g(componentActivity);
            case 2:
                return ComponentActivity.i(componentActivity);
            case 3:
                return ComponentActivity.d(componentActivity);
            default:
                return ComponentActivity.c(componentActivity);
        }
    }
}
