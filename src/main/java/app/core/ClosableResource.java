/*
 * Empty abstract base implementing Closeable; close is left to subclasses.
 */
package app.core;

import java.io.Closeable;

public abstract class ClosableResource implements Closeable {
}
