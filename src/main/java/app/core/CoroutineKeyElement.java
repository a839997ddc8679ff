package app.core;

import kotlin.coroutines.AbstractCoroutineContextElement;

/**
 * Passes the static Key to the superclass, so every subclass is found under that shared key.
 */
public abstract class CoroutineKeyElement extends AbstractCoroutineContextElement implements ThreadContextElement {
    protected CoroutineKeyElement() {
        super(Key);
    }
    
    public static final ElementKey Key = new ElementKey();
}
