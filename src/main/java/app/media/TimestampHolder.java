/*
 * Immutable holder for one long timestamp, set at construction.
 */
package app.media;

public final class TimestampHolder {
    public final long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }
}
