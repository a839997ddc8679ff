/*
 * Closeable source whose read takes a Buffer2 and a byte count and returns a long; it may throw
 * EOFException or InterruptedIOException.
 */
package app.core;

import java.io.Closeable;
import java.io.EOFException;
import java.io.InterruptedIOException;

public interface SourceStream extends Closeable {
    long read(Buffer2 buffer2, long byteCount) throws EOFException, InterruptedIOException;
}
