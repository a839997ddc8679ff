package app.core

import android.app.Activity
import com.android.module.graphics.video.VideoCTSTestActivity
import com.android.module.graphics.video.model.VideoSource

/**
 * The playback test's step. With [prepare] the current source goes into the player and starts;
 * without, the current source is over and the next one starts, or after the last one the test ends
 * with the mean fps of the sources that played.
 */
class ActivityRunnable(private val activity: Activity, private val prepare: Boolean, val kind: Byte) : Runnable {
    override fun run() {
        val test = activity as VideoCTSTestActivity
        if (test.finishing) return
        if (!prepare && ++test.sourceIndex >= test.sources.size) {
            val played = test.sources.filter { it.fps > 0f }.map { it.fps }
            test.finishTest(if (played.isEmpty()) 0f else played.average().toFloat())
            return
        }
        val view = test.binding.videoCTSTestShow
        val player = view.mediaPlayer ?: return
        val source = test.sources[test.sourceIndex]
        test.finished = false
        test.stallCount = 0
        player.reset()
        view.playFrames = 0
        view.playDuration = 0
        view.dropFrames = 0
        view.currentFPS = 0f
        view.lastSecond = 0
        view.frameAtLastSecond = 0
        view.lastPosition = -1
        view.setOnPreparedListener(test)
        view.setOnErrorListener(test)
        view.setOnVideoSizeChangedListener(test)
        view.setOnInfoListener(test)
        view.setOnBufferingUpdateListener(test)
        view.setOnCompletionListener(test)
        DispatchTask(test, "0", 14.toByte()).run()
        try {
            test.assets.openFd(source.fileName).use { player.setDataSource(it) }
            player.prepare()
            player.start()
        } catch (e: Exception) {
            // a clip the player cannot take is marked and the run goes on
            source.playState = VideoSource.PlayState.NOT_SUPPORT.ordinal
            test.finished = true
            test.handler.post(ActivityRunnable(test, false, kind))
        }
    }
}
