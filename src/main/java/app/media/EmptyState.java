/*
 * State value with no record: isActive reports the flag given at construction, and getRecord
 * always returns null.
 */
package app.media;

public final class EmptyState implements StateValue {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public final String toString() {
        // Prints either "Empty{Active}" or "Empty{New}".
        return "Empty{" + (this.active ? "Active" : "New") + '}';
    }

    @Override
    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final StateRecord getRecord() {
        return null;
    }
}
