/*
 * Holds one OkioStorage and, when invoked, returns the result of one of two static OkioStorage
 * calls, chosen by a byte fixed at construction.
 */
package app.core;

import androidx.datastore.core.okio.OkioStorage;

import kotlin.jvm.functions.Function0;

public final class OkioStorageTask implements Function0 {
    /**
     * Any value other than 0 selects OkioStorage.b.
     */
    public final byte kind;
    public final OkioStorage storage;

    public OkioStorageTask(OkioStorage okioStorage, byte b) {
        this.kind = b;
        this.storage = okioStorage;
    }

    // Dispatches to one of the two OkioStorage callbacks selected by kind.
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return OkioStorage.a(this.storage);
            default:
                return OkioStorage.b(this.storage);
        }
    }
}
