/*
 * Writer that passes every write and append straight to a wrapped StringBuilder and keeps no
 * buffer of its own. Char-array writes go through one reusable CharArrayText, so an array range
 * can be appended as a CharSequence.
 */
package app.core;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

public final class StringBuilderWriter extends Writer {
    public final StringBuilder builder;
    public final CharArrayText buffer = new CharArrayText();

    public StringBuilderWriter(StringBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Writer append(CharSequence sequence) throws IOException {
        builder.append(sequence);
        return this;
    }

    @Override
    public void close() throws IOException {
        StringBuilder builder = this.builder;
        // close and flush forward only when the builder also implements Closeable or Flushable;
        // otherwise they do nothing.
        if ((Object) builder instanceof Closeable) {
            ((Closeable) (Object) builder).close();
        }
    }

    @Override
    public void flush() throws IOException {
        StringBuilder builder = this.builder;
        if ((Object) builder instanceof Flushable) {
            ((Flushable) (Object) builder).flush();
        }
    }

    @Override
    public void write(char[] chars, int offset, int length) throws IOException {
        // The shared buffer wraps the array so it can be appended as a CharSequence.
        CharArrayText buffer = this.buffer;
        // The array and cachedText are reset on every call because the same buffer object serves
        // all char-array writes.
        buffer.chars = chars;
        buffer.cachedText = null;
        // StringBuilder.append(CharSequence, start, end) takes an end index, so length is added to
        // offset: offset 2 with length 3 appends chars 2 to 4.
        builder.append(buffer, offset, length + offset);
    }

    @Override
    public Writer append(CharSequence sequence, int start, int end) throws IOException {
        builder.append(sequence, start, end);
        return this;
    }

    @Override
    public void write(String text, int offset, int length) throws IOException {
        // A null text throws NullPointerException here, before the builder is touched.
        Objects.requireNonNull(text);
        builder.append(text, offset, length + offset);
    }

    @Override
    public void write(int c) throws IOException {
        // The char cast keeps only the low 16 bits of c.
        builder.append((char) c);
    }
}
