/*
 * Declares a byte source that also acts as a readable NIO channel, exposing its buffer, a stream
 * view, primitive reads, require and skip.
 */
package app.media;

import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer getBuffer();

    InputStream inputStream();

    byte readByte();

    int readInt();

    long readLong();

    short readShort();

    void require(long byteCount);

    void skip(long byteCount);
}
