package app.core

import com.android.module.graphics.video.VideoDecodeTestActivity

/**
 * Work run on a plain thread; kind 23 is the decode screen started without its process model
 * (processModel false): no decoder runs, the software figure is recorded and the run ends with it.
 */
class LazyInitializer(private val kind: Int, private val target: Any) : () -> Unit {
    override fun invoke() {
        if (kind == 23) {
            val activity = target as VideoDecodeTestActivity
            VideoCapabilityChecker.recordSoftwareDecode(activity, activity.mimeType, 1920 * 1080, 30f)
            activity.runOnUiThread { activity.saveResultAndFinish(30f) }
        }
    }
}
