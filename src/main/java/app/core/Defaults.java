/*
 * Holds two shared static instances built once at class load: a ByteCodec constructed with byte 6
 * and a LazySharingStarted.
 */
package app.core;

public final class Defaults {
    public final static ByteCodec byteCodec = new ByteCodec((byte) 6);
    public final static LazySharingStarted pool = new LazySharingStarted();
}
