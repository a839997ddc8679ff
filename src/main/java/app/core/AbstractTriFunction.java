/*
 * Empty abstract base leaving Kotlin's three-argument Function3 invoke to its subclasses.
 */
package app.core;

import kotlin.jvm.functions.Function3;

public abstract class AbstractTriFunction implements Function3 {
}
