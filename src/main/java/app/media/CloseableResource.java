/*
 * Abstract Closeable with no members, leaving close to each subclass.
 */
package app.media;

import java.io.Closeable;

public abstract class CloseableResource implements Closeable {
}
