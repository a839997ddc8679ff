/*
 * Coroutine context key type with no members; its instances serve only as lookup keys for context
 * elements.
 */
package app.media;

import kotlin.coroutines.CoroutineContext;

public final class InvalidationKey implements CoroutineContext.Key {
}
