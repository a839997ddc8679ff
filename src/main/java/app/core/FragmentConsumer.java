/*
 * Consumer that passes each received value, together with the stored activity, to one of two
 * static FragmentActivity methods chosen by kind.
 */
package app.core;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

public final class FragmentConsumer implements Consumer {

    public final byte kind;
    public final FragmentActivity activity;

    public FragmentConsumer(FragmentActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        // Kind 0 expects a Configuration and every other kind expects an Intent; a value of the
        // wrong type throws ClassCastException.
        switch (this.kind) {
            case 0:
                FragmentActivity.o(activity, (Configuration) value);
                break;

            default:
                FragmentActivity.q(activity, (Intent) value);
                break;
        }
    }
}
