package app.core;

import java.util.logging.Logger;

/**
 * Holds a zero constant and fetches the "okio.Okio" logger during class initialization.
 */
public abstract class OkioLogging {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        Logger.getLogger("okio.Okio");
    }
}
