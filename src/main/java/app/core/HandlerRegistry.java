/*
 * Builds four shared DispatchHolder instances once, when the class is loaded, each pairing a
 * dispatcher with a mode byte. The flag picks the mode for all four: the two DispatchFunction
 * holders get 0 when it is enabled and 2 otherwise, and the two ActionRunner holders get 1 or 3.
 */
package app.core;

public abstract class HandlerRegistry {
    public static final DispatchHolder firstHandler;
    public static final DispatchHolder fourthHandler;
    public static final DispatchHolder secondHandler;
    public static final DispatchHolder thirdHandler;

    static {
        DispatchFunction dispatchFunction = new DispatchFunction((byte) 18);
        // The flag is read only here, during class initialisation; later changes to
        // FeatureFlags.enabled do not affect these final holders.
        boolean enabled = FeatureFlags.enabled;
        if (enabled) {
            firstHandler = new DispatchHolder(dispatchFunction, (byte) 0);
        } else {
            firstHandler = new DispatchHolder(dispatchFunction, (byte) 2);
        }
        DispatchFunction dispatchFunction2 = new DispatchFunction((byte) 19);
        if (enabled) {
            secondHandler = new DispatchHolder(dispatchFunction2, (byte) 0);
        } else {
            secondHandler = new DispatchHolder(dispatchFunction2, (byte) 2);
        }
        ActionRunner actionRunner = new ActionRunner((byte) 9);
        if (enabled) {
            thirdHandler = new DispatchHolder(actionRunner, (byte) 1);
        } else {
            thirdHandler = new DispatchHolder(actionRunner, (byte) 3);
        }
        ActionRunner actionRunner2 = new ActionRunner((byte) 10);
        if (enabled) {
            fourthHandler = new DispatchHolder(actionRunner2, (byte) 1);
        } else {
            fourthHandler = new DispatchHolder(actionRunner2, (byte) 3);
        }
    }
}
