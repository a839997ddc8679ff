package app.core

import android.content.Context
import android.content.ContextWrapper
import java.io.File

/**
 * The video tests' result store. Each test writes its score to a result slot (50 playback,
 * 51/52 decode, 53 convert, 54 edit) and to its global slot (slot + 100), kept as files under
 * files/video_results; the result slot also goes to the main benchmark app's provider, as the
 * 3D test's results do. A marker file per test says how it ended (0 ok, 1 failed).
 */
object ConvertStore {
    /** The running test's task id, 0 when none. */
    @Volatile
    var taskId = 0

    private var dir: File? = null

    /** Stores the main app's id from the test's intent (kept when absent) and opens the store. */
    @JvmStatic
    fun setApplicationId(context: ContextWrapper, applicationId: String?) {
        BenchmarkHelper.saveMainApplicationId(context, applicationId)
        dir = File(context.filesDir, "video_results").apply { mkdirs() }
    }

    @JvmStatic
    fun load(taskId: Int) {
        this.taskId = taskId
    }

    @JvmStatic
    fun release(taskId: Int) {
        if (this.taskId == taskId) this.taskId = 0
    }

    /** Opens the store before the test writes its result slot. */
    @JvmStatic
    fun prepare(context: Context, slot: Int) {
        if (dir == null) dir = File(context.filesDir, "video_results").apply { mkdirs() }
    }

    @JvmStatic
    fun writeBytes(context: Context, slot: Int, data: ByteArray) {
        writeGlobalBytes(slot, data)
        BenchmarkHelper.insertBenchData(context, slot, data)
    }

    @JvmStatic
    fun writeGlobalBytes(slot: Int, data: ByteArray) {
        dir?.let { File(it, slot.toString()).writeBytes(data) }
    }

    @JvmStatic
    fun writeMarker(context: Context, name: String, code: Int) {
        BenchmarkHelper.writeFile(File(context.filesDir, name).absolutePath, code.toString())
    }
}
