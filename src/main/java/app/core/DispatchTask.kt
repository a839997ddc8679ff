/*
 * Runs one UI action chosen by a byte code, casting the untyped target and argument to the types
 * that code expects. Code 10 shows a short toast. Code 14 refreshes the current source's labels on
 * the CTS test screen. Codes 15 and 17 hide the loading view after a conversion or editing run,
 * then start decoding its output file to check the result. Any other code does nothing, and a
 * target or argument of the wrong type for its code throws ClassCastException.
 */
package app.core

import android.media.MediaFormat
import android.os.Handler
import android.view.Surface
import android.view.View
import android.widget.Toast
import com.android.module.graphics.video.VideoCTSTestActivity
import com.android.module.graphics.video.VideoConvertActivity
import com.android.module.graphics.video.VideoEditingWithSurfaceActivity
import com.android.module.graphics.video.model.VideoTestResult
import com.module.theme.browser.PureBrowserActivity

/**
 * Runs one of several posted actions; [dispatchId] selects which one.
 */
internal class DispatchTask(
    private val target: Any?,
    private val argument: Any?,
    private val dispatchId: Byte
) : Runnable {

    override fun run() {
        when (dispatchId.toInt()) {
            10 -> Toast.makeText(
                target as PureBrowserActivity,
                argument as String?,
                Toast.LENGTH_SHORT
            ).show()

            14 -> {
                val activity = target as VideoCTSTestActivity
                val text = argument as String?
                val sources = activity.sources
                // Nothing is updated when sourceIndex is past the end of the list. When the index
                // is valid, a null text makes the !! throw.
                if (sources.size > activity.sourceIndex) {
                    activity.binding.videoCTSTestResolution.text =
                        sources[activity.sourceIndex].videoType + " " + sources[activity.sourceIndex].resolution
                    activity.binding.videoCTSTestProgress.text =
                        "${activity.sourceIndex + 1}/${sources.size}"
                    activity.binding.videoCTSTestFPS.text = text!!
                }
            }

            15 -> {
                val activity = target as VideoConvertActivity
                val result = argument as VideoTestResult
                // The finished converter is released before its output file is decoded and checked.
                activity.converter?.cancel()
                activity.binding.loadingView.visibility = View.GONE
                val outputPath = activity.outputPath
                // The last argument is 0 on this path and 3 on the editing path.
                val callback = ResultCallback(activity, result, 0)
                val session = ParallelDecodeStage(activity, null, outputPath, result, true, callback)
                // The session is stored on the activity before it starts, so the activity holds a
                // reference while it runs.
                activity.tester = session
                session.start()
            }

            17 -> {
                val activity = target as VideoEditingWithSurfaceActivity
                val result = argument as VideoTestResult
                // The editing codecs are released before their output file is decoded onto the
                // texture view again.
                activity.videoEncoder?.release()
                activity.binding.videoEditingWithSurfaceLoadRoot.visibility = View.GONE
                val outputPath = activity.encodingFilePath
                val callback = ResultCallback(activity, result, 3)
                activity.playbackDecoder = PlaybackDecoder(activity, outputPath, result, callback)
                activity.binding.videoEditingWithSurfaceShow.visibility = View.GONE
                // The preview is hidden and the texture view shown before its surface texture is
                // read to build the decoder's output Surface.
                activity.binding.videoEditingWithSurface.visibility = View.VISIBLE
                val textureView = activity.binding.videoEditingWithSurface
                // The property is read back into a local so the null check and the later uses see
                // the same instance.
                val session = activity.playbackDecoder
                if (session != null) {
                    // The timestamp, both frame counters and the decoded count are reset so
                    // numbers from an earlier pass do not carry over.
                    session.lastPresentationTimeUs = 0L
                    session.inputFrameIndex = 0
                    session.outputFrameIndex = 0
                    val testResult = session.result
                    testResult.setDecodedCount(0)
                    val format = session.mediaFormat
                    // The output file's dimensions are copied into the result.
                    testResult.width = format.getInteger(MediaFormat.KEY_WIDTH)
                    testResult.height = format.getInteger(MediaFormat.KEY_HEIGHT)
                    // A failure in setCallback is swallowed and configuration still goes ahead.
                    try {
                        // Callbacks run on the session's own handler thread, not the main thread;
                        // MediaCodec needs the callback set before configure for asynchronous
                        // mode.
                        session.mMediaCodec.setCallback(
                            CodecCallback2(2, session),
                            Handler(session.handlerThread.looper)
                        )
                    } catch (e: Exception) {
                    }
                    session.mMediaCodec.configure(format, Surface(textureView.surfaceTexture), null, 0)
                    session.mMediaCodec.start()
                }
            }

            else -> Unit
        }
    }
}
