/*
 * InputStream view over one of two byte sources, chosen by kind. Kind 0 reads straight from a
 * SegmentBuffer and reports its size as the available count. Any other kind wraps a
 * BufferedByteSource and refills its buffer from upstream in requests of 8192 bytes when it is
 * empty. That kind reports a failure through Checks.fail once closed. Sizes above
 * Integer.MAX_VALUE are reported as Integer.MAX_VALUE.
 */
package app.core;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Objects;

public final class SourceInputStream extends InputStream {
    public final byte kind;
    public final ByteSource source;

    public SourceInputStream(ByteSource source, byte kind) {
        super();
        this.kind = kind;
        this.source = source;
    }

    private final void noop() {}

    @Override
    public final int available() {
        // For the buffered source, only bytes already buffered are counted; upstream is not read.
        if (kind != 0) {
            BufferedByteSource reader = (BufferedByteSource) source;
            int available = 0;
            if (!reader.closed) {
                available = (int) Math.min(reader.buffer.size, Integer.MAX_VALUE);
            } else {
                Checks.fail("closed");
            }
            return available;
        }
        long size = ((SegmentBuffer) source).size;
        return (int) Math.min(Integer.MAX_VALUE, size);
    }

    @Override
    public final void close() {
        // Closing a kind 0 stream does nothing; only the buffered source has a close step.
        if (kind != 0) {
            ((BufferedByteSource) source).close();
        }
    }

    @Override
    public final int read() throws EOFException, InterruptedIOException {
        if (kind != 0) {
            BufferedByteSource reader = (BufferedByteSource) source;
            SegmentBuffer buffer = reader.buffer;
            if (reader.closed) {
                Checks.fail("closed");
                return 0;
            } else if (buffer.size == 0 && reader.upstream.readInto(buffer, 8192L) == -1) {
                return -1;
            } else {
                // Masking with 255 maps the signed byte to 0..255, e.g. byte -1 becomes 255, so -1
                // stays free to signal end of stream.
                return buffer.readByte() & 255;
            }
        }
        SegmentBuffer buffer = (SegmentBuffer) source;
        // A bare SegmentBuffer has no upstream, so an empty buffer means end of stream.
        return buffer.size > 0 ? buffer.readByte() & 255 : -1;
    }

    @Override
    public final String toString() {
        if (kind != 0) {
            return source + ".inputStream()";
        }
        return source + ".inputStream()";
    }

    @Override
    public final int read(byte[] data, int offset, int byteCount) throws EOFException, InterruptedIOException {
        if (kind != 0) {
            Objects.requireNonNull(data);
            BufferedByteSource reader = (BufferedByteSource) this.source;
            SegmentBuffer buffer = reader.buffer;
            if (reader.closed) {
                Checks.fail("closed");
                return 0;
            } else {
                // Offset and count are checked against the array length before any upstream read.
                BenchmarkHelper.checkOffsetAndCount(data.length, offset, byteCount);
                if (buffer.size == 0 && reader.upstream.readInto(buffer, 8192L) == -1) {
                    return -1;
                }
                // At most one refill per call, and only when empty; the count returned is whatever
                // buffer.read takes from the current buffer.
                return buffer.read(data, offset, byteCount);
            }
        }
        SegmentBuffer buffer = (SegmentBuffer) source;
        Objects.requireNonNull(data);
        // Kind 0 has no explicit range check here, so bounds and empty-buffer handling are left to
        // SegmentBuffer.read.
        return buffer.read(data, offset, byteCount);
    }
}
