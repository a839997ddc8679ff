/*
 * Writes bytes from a segmented Buffer into a shared random-access file handle at an advancing
 * position, and flushes by syncing the file descriptor. Several streams can share one handle: its
 * lock guards the open-stream count, and the handle's monitor serializes each seek-and-write, sync
 * and file close. After close, write and flush throw IllegalStateException, while a second close
 * returns quietly.
 */
package app.media;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;

public final class RealSink implements Closeable, Flushable {
    public final RandomAccessFileHandle fileHandle;
    /**
     * File offset for the next write; starts at 0 and grows by each write's byteCount.
     */
    public long position;
    /**
     * Set once by close; write and flush check it before touching the file.
     */
    public boolean closed;

    public RealSink(RandomAccessFileHandle fileHandle) {
        this.fileHandle = fileHandle;
        this.position = 0L;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        try {
            RandomAccessFileHandle handle = this.fileHandle;
            if (this.closed) {
                return;
            }
            // Set before the count is dropped so that a repeated close returns early and
            // decrements only once.
            this.closed = true;
            ReentrantLock lock = handle.lock;
            lock.lock();
            try {
                // The file itself is closed only when the handle is closed and no stream is left open.
                if (--handle.openStreamCount != 0 || !handle.closed) {
                    return;
                }
                Unit unit = Unit.INSTANCE;
            } finally {
                lock.unlock();
            }
            // The close runs outside the lock but under the handle's monitor, so it cannot
            // interleave with a seek and write in progress.
            synchronized (handle) {
                handle.file.close();
            }
        } catch (Throwable th) {
            // Any failure, an IOException from the file included, escapes unchecked, because close
            // declares no exceptions.
            throw sneakyThrow(th);
        }
    }

    @Override // java.io.Flushable
    public final void flush() throws IOException {
        if (!this.closed) {
            RandomAccessFileHandle handle = this.fileHandle;
            synchronized (handle) {
                // Forces bytes already written out to the storage device.
                handle.file.getFD().sync();
            }
        } else {
            ThrowHelper.illegalState("closed");
        }
    }

    // Writes byteCount bytes from the source buffer at the current position, consuming them from the buffer.
    public final void write(Buffer source, long byteCount) {
        try {
            if (!this.closed) {
                RandomAccessFileHandle handle = this.fileHandle;
                long offset = this.position;
                // byteCount is checked against the buffer's size from offset 0 before any byte is
                // written.
                BoundsChecks.checkOffsetAndCount(source.size, 0L, byteCount);
                long end = offset + byteCount;
                while (offset < end) {
                    ByteSegment head = source.head;
                    // At most the rest of the head segment is written per pass: with 10 bytes left
                    // to write and 4 readable in the head, 4 are written and the next pass starts
                    // on the following segment.
                    int toCopy = (int) Math.min(end - offset, head.limit - head.pos);
                    byte[] data = head.data;
                    int pos = head.pos;
                    // Seek and write share one monitor block so another stream on the same handle
                    // cannot move the file pointer between them.
                    synchronized (handle) {
                        handle.file.seek(offset);
                        handle.file.write(data, pos, toCopy);
                    }
                    int newPos = head.pos += toCopy;
                    long copied = toCopy;
                    offset += copied;
                    source.size -= copied;
                    // A fully read head is unlinked and returned to the pool, so it must not be
                    // touched afterwards.
                    if (newPos == head.limit) {
                        source.head = head.pop();
                        ByteSegmentPool.recycle(head);
                    }
                }
                // position grows only after every segment is written; if a file write throws
                // partway, position is unchanged while the bytes already written have left the
                // buffer.
                this.position += byteCount;
            } else {
                ThrowHelper.illegalState("closed");
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
