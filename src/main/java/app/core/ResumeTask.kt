package app.core

import com.android.module.graphics.video.VideoCTSTestActivity
import com.android.module.graphics.video.model.VideoSource

/**
 * Posted when a source is prepared: if the source still plays when it runs, its time is up, so it
 * is ended as if it had completed (its fps from the frames so far) and the run goes on.
 */
class ResumeTask(private val activity: VideoCTSTestActivity, private val source: VideoSource) : Runnable {
    override fun run() {
        if (activity.finishing || activity.finished) return
        if (activity.sources.getOrNull(activity.sourceIndex) !== source) return
        source.timeout = true
        activity.onCompletion(activity.binding.videoCTSTestShow.mediaPlayer)
    }
}
