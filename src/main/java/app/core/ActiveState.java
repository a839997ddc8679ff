/*
 * Shared singleton StateLabel whose only behavior is printing itself as Active.
 */
package app.core;

public final class ActiveState implements StateLabel {
    public static final ActiveState INSTANCE = new ActiveState();

    @Override
    public final String toString() {
        return "Active";
    }
}
