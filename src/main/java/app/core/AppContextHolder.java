/*
 * Static holders for the application context and a debug tag.
 */
package app.core;

import android.content.Context;

import javax.security.auth.x500.X500Principal;

public abstract class AppContextHolder {
    public static Context appContext;
    public static String debugTag;

    static {
        // Builds an X500Principal and discards it.
        new X500Principal("CN=Android Debug,O=Android,C=US");
    }
}
