/*
 * Function adapter that passes the captured MediatorLiveData and its argument to one of two static
 * helpers: Transformations.c for mode 0, Transformations$switchMap$2.a for any other mode. The
 * helper's result is returned unchanged.
 */
package app.media;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.Transformations$switchMap$2;

import kotlin.jvm.functions.Function1;

public final class LiveDataMapper implements Function1 {
    public final int mode;
    public final MediatorLiveData source;

    public LiveDataMapper(MediatorLiveData mediatorLiveData, int mode) {
        this.mode = mode;
        this.source = mediatorLiveData;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                return Transformations.c(this.source, obj);
            default:
                return Transformations$switchMap$2.a(this.source, obj);
        }
    }
}
