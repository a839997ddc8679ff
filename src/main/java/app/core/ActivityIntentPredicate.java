/*
 * Predicate that sends its argument to one of two EmbeddingAdapter checks against a stored set.
 * The check is chosen by a kind byte fixed at construction.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import androidx.window.embedding.EmbeddingAdapter;

import java.util.Set;
import java.util.function.Predicate;

public final class ActivityIntentPredicate implements Predicate {
    public final byte Kind;
    public final Set items;

    public ActivityIntentPredicate(Set set, byte id) {
        this.Kind = id;
        this.items = set;
    }

    @Override
    public final boolean test(Object activity) {
        // Kind 0 treats the argument as an Intent, and every other kind treats it as an Activity,
        // so an argument of the wrong type throws ClassCastException.
        switch (this.Kind) {
            case 0:
                return EmbeddingAdapter.c(this.items, (Intent) activity);
            default:
                return EmbeddingAdapter.b(this.items, (Activity) activity);
        }
    }
}
