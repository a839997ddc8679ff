/*
 * Defers delivery of one profile-installer diagnostic: it holds the callback, code and data, and
 * run hands all three to a static ProfileInstaller method picked by type, with 0 going to a and
 * every other value to b.
 */
package app.core;

import androidx.profileinstaller.ProfileInstaller;

public final class DiagnosticsTask implements Runnable {
    public final byte type;

    public DiagnosticsTask(ProfileInstaller.DiagnosticsCallback callback, int diagnosticCode, Object diagnosticData, byte type) {
        this.type = type;
        this.callback = callback;
        this.diagnosticCode = diagnosticCode;
        this.diagnosticData = diagnosticData;
    }

    public final ProfileInstaller.DiagnosticsCallback callback;
    public final int diagnosticCode;
    public final Object diagnosticData;

    @Override
    public final void run() {
        // Only 0 selects a; the default catches every other byte, negatives included.
        switch (this.type) {
            case 0:
                ProfileInstaller.a(this.callback, this.diagnosticCode, this.diagnosticData);
                return;
            default:
                ProfileInstaller.b(this.callback, this.diagnosticCode, this.diagnosticData);
                return;
        }
    }
}
