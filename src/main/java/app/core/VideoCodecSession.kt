package app.core

import android.content.Context
import android.view.TextureView
import com.android.module.graphics.video.model.VideoTestResult

internal class VideoCodecSession(
    val context: Context?,
    outputFilePath: String,
    sourceFilePath: String,
    val outputSurfaceView: TextureView?,
    val result: VideoTestResult?,
    holder: DispatchHolder?
) {
    /**
     * Both are read outside the try blocks in release(), so calling it before they are assigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mAsyncVideoEncoderWithSurface: VideoEncoder
    lateinit var mAsyncVideoDecoderWithSurface: AsyncVideoDecoder2
    var released = false

    /**
     * Stops the decoder and the encoder and frees their resources; errors while releasing are ignored.
     */
    fun release() {
        val decoder = mAsyncVideoDecoderWithSurface
        decoder.cancelled = true
        // Each codec is torn down in its own try block, so a failure in the decoder steps still
        // lets the encoder be released.
        try {
            decoder.handlerThread.quit()
            decoder.surface.release()
            val decoderCodec = decoder.mMediaCodec
            decoderCodec.stop()
            decoderCodec.release()
            System.gc()
        } catch (e: Throwable) {
        }
        val encoder = mAsyncVideoEncoderWithSurface
        encoder.cancelled = true
        try {
            encoder.bufferQueue.clear()
            encoder.mPersistentInputSurface.release()
            encoder.handlerThread.quit()
            encoder.handler.removeCallbacks(encoder.scheduledTask)
            encoder.mMediaMuxer.stop()
            encoder.mMediaMuxer.release()
            val encoderCodec = encoder.mMediaCodec
            encoderCodec.stop()
            encoderCodec.release()
            System.gc()
        } catch (e: Throwable) {
        }
        // Set even when a step above threw, because both catch blocks swallow every error.
        released = true
    }
}
