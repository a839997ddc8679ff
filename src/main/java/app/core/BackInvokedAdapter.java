/*
 * Bridges the platform back-invoked callback to one of three targets, chosen by the action byte
 * fixed at construction. The target object must have the type that action expects, or the cast in
 * onBackInvoked throws ClassCastException.
 */
package app.core;

import android.window.OnBackInvokedCallback;

import androidx.navigationevent.OnBackInvokedInput;

import com.google.android.material.motion.MaterialBackHandler;

public final class BackInvokedAdapter implements OnBackInvokedCallback {
    public final byte action;
    public final Object target;

    public BackInvokedAdapter(byte b, Object obj) {
        this.action = b;
        this.target = obj;
    }

    public final void onBackInvoked() {
        switch (this.action) {
            case 0:
                ((MaterialBackHandler) this.target).handleBackInvoked();
                return;
            case 1:
                OnBackInvokedInput.a((OnBackInvokedInput) this.target);
                return;
            // Any action other than 0 or 1 treats the target as a Runnable.
            default:
                ((Runnable) this.target).run();
                return;
        }
    }
}
