/*
 * Maps each UnityAdsLogLevel constant, by its ordinal, to a small case number: INFO to 1, DEBUG to
 * 2, WARNING to 3 and ERROR to 4, with every other constant left at 0.
 */
package app.media;

import com.unity3d.splash.services.core.log.DeviceLog;

public abstract class LogLevelSwitchMap {
    /**
     * The array is sized from values() when the class loads, so every ordinal present at runtime
     * has a slot.
     */
    public static final int[] $SwitchMap$com$unity3d$splash$services$core$log$DeviceLog$UnityAdsLogLevel = new int[DeviceLog.UnityAdsLogLevel.values().length];

    static {
        // Each assignment has its own NoSuchFieldError catch, so a level missing at runtime keeps
        // 0 without breaking the other entries or class initialisation.
        try {
            $SwitchMap$com$unity3d$splash$services$core$log$DeviceLog$UnityAdsLogLevel[DeviceLog.UnityAdsLogLevel.INFO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$unity3d$splash$services$core$log$DeviceLog$UnityAdsLogLevel[DeviceLog.UnityAdsLogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$unity3d$splash$services$core$log$DeviceLog$UnityAdsLogLevel[DeviceLog.UnityAdsLogLevel.WARNING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$unity3d$splash$services$core$log$DeviceLog$UnityAdsLogLevel[DeviceLog.UnityAdsLogLevel.ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
