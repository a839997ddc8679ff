/*
 * Function0 adapter whose kind chooses the call made on each invoke. Kind 0 passes the initializer
 * to NavControllerImpl.h, kind 1 to PreferenceDataStoreFactory.a, and any other value to
 * PreferenceDataStoreFactory.b.
 */
package app.media;

import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.navigation.internal.NavControllerImpl;

import kotlin.jvm.functions.Function0;

public final class LazyProvider implements Function0 {
    public final int kind;
    public final Function0 initializer;

    public LazyProvider(int i, Function0 function0) {
        this.kind = i;
        this.initializer = function0;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Function0 function0 = this.initializer;
        // Nothing is cached here; every invoke makes the call again and returns its result.
        switch (i) {
            case 0:
                return NavControllerImpl.h(function0);
            case 1:
                return PreferenceDataStoreFactory.a(function0);
            default:
                return PreferenceDataStoreFactory.b(function0);
        }
    }
}
