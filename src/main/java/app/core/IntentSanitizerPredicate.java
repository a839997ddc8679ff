/*
 * Predicate whose test is chosen by a kind byte set at construction. Kinds 0 to 10 each call a
 * different static IntentSanitizer.Builder method, and any other kind calls Predicate.d.
 */
package app.core;

import android.content.ClipData;
import android.content.ComponentName;
import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentSanitizerPredicate implements Predicate {
    public final byte kind;

    public IntentSanitizerPredicate(byte b) {
        this.kind = b;
    }

    @Override
    public final boolean test(Object obj) {
        // The argument is cast to what the chosen method takes, such as ComponentName for kinds 0
        // and 7 or Uri for 3 and 8, so a mismatched object throws ClassCastException. Kinds 1 and
        // 10 pass it uncast.
        switch (this.kind) {
            case 0:
                return IntentSanitizer.Builder.j((ComponentName) obj);
            case 1:
                return IntentSanitizer.Builder.i(obj);
            case 2:
                return IntentSanitizer.Builder.p((String) obj);
            case 3:
                return IntentSanitizer.Builder.l((Uri) obj);
            case 4:
                return IntentSanitizer.Builder.b((String) obj);
            case 5:
                return IntentSanitizer.Builder.k((String) obj);
            case 6:
                return IntentSanitizer.Builder.f((String) obj);
            case 7:
                return IntentSanitizer.Builder.a((ComponentName) obj);
            case 8:
                return IntentSanitizer.Builder.m((Uri) obj);
            case 9:
                return IntentSanitizer.Builder.q((ClipData) obj);
            case 10:
                return IntentSanitizer.Builder.o(obj);
            default:
                return Predicate.d(obj);
        }
    }
}
