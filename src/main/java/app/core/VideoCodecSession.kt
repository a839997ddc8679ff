package app.core

import android.content.Context
import android.media.MediaFormat
import android.view.Surface
import android.view.TextureView
import com.android.module.graphics.video.model.VideoTestResult

class VideoCodecSession(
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
     * The decoder renders the source asset onto the view's surface; the encoder writes the output
     * file at the clip's size and ends its input only after the decoder's last frame.
     */
    init {
        context!!.assets.openFd(sourceFilePath).use {
            mAsyncVideoDecoderWithSurface = AsyncVideoDecoder2(it, Surface(outputSurfaceView!!.surfaceTexture), result!!, holder!!)
        }
        val format = mAsyncVideoDecoderWithSurface.format
        mAsyncVideoEncoderWithSurface = VideoEncoder(
            context, outputFilePath, format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), result, holder
        )
        mAsyncVideoDecoderWithSurface.encoder = mAsyncVideoEncoderWithSurface
    }

    /**
     * Stops the decoder and the encoder and frees their resources; errors while releasing are ignored.
     */
    fun release() {
        val decoder = mAsyncVideoDecoderWithSurface
        decoder.released = true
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
        encoder.released = true
        try {
            encoder.queue.clear()
            encoder.inputSurface.release()
            encoder.handlerThread.quit()
            encoder.mainHandler.removeCallbacks(encoder.drainTask)
            encoder.muxer.stop()
            encoder.muxer.release()
            val encoderCodec = encoder.encoder
            encoderCodec.stop()
            encoderCodec.release()
            System.gc()
        } catch (e: Throwable) {
        }
        // Set even when a step above threw, because both catch blocks swallow every error.
        released = true
    }
}
