/*
 * Loading this class asks java.util.logging for the "okio.Okio" logger once, in its static
 * initializer, and drops the returned reference.
 */
package app.media;

import java.util.logging.Logger;

public abstract class OkioLogHolder {
    public static final int DEFAULT_SIZE = 0;

    static {
        Logger.getLogger("okio.Okio");
    }
}
