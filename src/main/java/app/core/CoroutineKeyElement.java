package app.core;

import kotlin.coroutines.AbstractCoroutineContextElement;

/**
 * Passes a null key to the superclass; subclasses share the static Key instance.
 */
public abstract class CoroutineKeyElement extends AbstractCoroutineContextElement implements ThreadContextElement {
    protected CoroutineKeyElement() {
        super(null);
    }
    
    public static final ElementKey Key = new ElementKey();
}
