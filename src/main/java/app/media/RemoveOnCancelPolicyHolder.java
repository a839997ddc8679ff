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
        Method method;
        Method candidate = null;
        try {
            Method declaredMethod = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", Boolean.TYPE);
            candidate = declaredMethod;
            method = declaredMethod;
        } catch (Throwable th) {
            method = candidate;
        }
        REMOVE_ON_CANCEL_METHOD = method;
    }
}
