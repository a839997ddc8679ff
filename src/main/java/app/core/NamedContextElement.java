/*
 * Coroutine context element that carries a mutable active flag under whatever key the caller
 * passes in. KEY is a separate, shared ContextKey.
 */
package app.core;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class NamedContextElement extends AbstractCoroutineContextElement {
	public static final ContextKey KEY = new ContextKey();
	public boolean active;

	public NamedContextElement(CoroutineContext.Key key) {
		super(key);
	}
}
