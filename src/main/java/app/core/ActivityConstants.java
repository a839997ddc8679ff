/*
 * An abstract Application subclass that only declares a zero-valued flag constant.
 */
package app.core;

import android.app.Application;

public abstract class ActivityConstants extends Application {
    public static final int FLAG_NONE = 0;
}
