/*
 * Holds a soft reference that the collector may clear under memory pressure; volatile makes swaps
 * visible across threads.
 */
package app.core;

import java.lang.ref.SoftReference;

public final class SoftCacheHolder {
    public volatile SoftReference<Object> reference;
}
