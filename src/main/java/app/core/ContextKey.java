/*
 * Coroutine context key type with no members, so keys compare by identity.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

public final class ContextKey implements CoroutineContext.Key {
}
