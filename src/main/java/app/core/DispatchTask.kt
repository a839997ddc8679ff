package app.core

import android.view.View
import android.widget.Toast
import com.android.module.graphics.video.VideoCTSTestActivity
import com.android.module.graphics.video.VideoConvertActivity
import com.android.module.graphics.video.databinding.ActivityVideoConvertBinding
import com.android.module.graphics.video.databinding.ActivityVideoCtsBinding
import com.android.module.graphics.video.model.VideoSource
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

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Each id expects a target and argument of fixed types, and a mismatched pair fails at the
        // cast. Any unlisted id, including a negative byte, falls to the last branch.
        when (dispatchId.toInt()) {
            // The activity must be non-null to serve as the Toast context. Only the message may be
            // null.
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
                    (activity.binding as ActivityVideoCtsBinding).videoCTSTestResolution.text =
                        (sources[activity.sourceIndex] as VideoSource).videoType + " " + (sources[activity.sourceIndex] as VideoSource).resolution
                    (activity.binding as ActivityVideoCtsBinding).videoCTSTestProgress.text =
                        "${activity.sourceIndex + 1}/${sources.size}"
                    (activity.binding as ActivityVideoCtsBinding).videoCTSTestFPS.text = text!!
                }
            }

            15 -> {
                val activity = target as VideoConvertActivity
                val result = argument as VideoTestResult
                // The finished converter is released before its output file is decoded and checked.
                activity.converter?.cancel()
                (activity.binding as ActivityVideoConvertBinding).loadingView.visibility = View.GONE
                val outputPath = activity.outputPath
                val callback = ResultCallback(activity, result, 0)
                val session = ParallelDecodeStage(activity, null, outputPath, result, true, callback)
                activity.tester = session
                session.start()
            }

            else -> Unit
        }
    }
}
