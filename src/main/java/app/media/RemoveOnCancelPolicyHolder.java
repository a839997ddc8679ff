/*
 * Looks up the public method ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy(boolean) by
 * reflection, once, when the class loads.
 */
package app.media;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class RemoveOnCancelPolicyHolder {
    /**
     * Null when the lookup throws, so callers must check for null before invoking it.
     */
    public static final Method REMOVE_ON_CANCEL_METHOD;

    static {
        Method method = null;
        try {
            method = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", Boolean.TYPE);
        } catch (Throwable th) {
        }
        REMOVE_ON_CANCEL_METHOD = method;
    }
}
