/*
 * Runnable that passes a stored ComputableLiveData to one of two static methods, chosen when it is
 * constructed.
 */
package app.core;

import androidx.lifecycle.ComputableLiveData;

/**
 * Runs one of two ComputableLiveData tasks, selected by kind.
 */
public final class ComputableLiveDataRunnable implements Runnable {
    public final byte Kind;
    public final ComputableLiveData liveData;

    public ComputableLiveDataRunnable(ComputableLiveData liveData, byte id) {
        this.Kind = id;
        this.liveData = liveData;
    }

    @Override
    public final void run() {
        byte s = this.Kind;
        ComputableLiveData cd = this.liveData;
        // Kind 0 calls a, and every other byte value falls to b, so only zero is told apart.
        switch (s) {
            case 0:
                ComputableLiveData.a(cd);
                break;
            default:
                ComputableLiveData.b(cd);
                break;
        }
    }
}
