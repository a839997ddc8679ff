/*
 * Base node for subclasses of kotlinx.coroutines.internal.a whose j() is fixed to return false.
 */
package app.core;

public abstract class NonRemovableNode extends kotlinx.coroutines.internal.a {
    @Override
    public final boolean j() {
        return false;
    }
}
