/*
 * Pairs a MediaCodec output buffer index with its BufferInfo. Equality and hashing use both
 * fields.
 */
package app.media

import android.media.MediaCodec

/**
 * 存储解码后输出的视频帧数据缓冲区的 id
 *
 */
class OutputBuffer {
    var outputBufferId: Int = 0
    var info: MediaCodec.BufferInfo? = null

    override fun equals(other: Any?): Boolean = this === other ||
            other is OutputBuffer && outputBufferId == other.outputBufferId && info == other.info

    /**
     * A null info contributes 0, so the hash then depends on the index alone.
     */
    override fun hashCode(): Int = outputBufferId.hashCode() * 31 + (info?.hashCode() ?: 0)

    override fun toString(): String = "OutputBuffer(outputBufferId=$outputBufferId, info=$info)"
}
