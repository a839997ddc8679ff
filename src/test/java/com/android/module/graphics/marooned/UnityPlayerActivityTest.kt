/*
 * Robolectric tests for UnityPlayerActivity started through the 3D_RUN action, either alone or
 * from the main benchmark app, which is marked by the what extra. They check the load and render
 * types chosen at start, where results are sent, the language files, muting, and the result
 * broadcast. When mainAppProvider() is called, a DataContentProvider registered under the main
 * app's authority records the deletes and inserts the activity makes.
 */
package com.android.module.graphics.marooned

import android.app.ActivityManager
import android.content.ContentValues
import android.content.Intent
import android.media.AudioManager
import android.view.ViewGroup
import app.core.BenchmarkHelper
import com.android.module.graphics.app.TransferActivity
import com.unity3d.player.UnityPlayer
import mainapp.DataContentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UnityPlayerActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun plentyOfMemory() {
        // Each test starts with the system reporting 1 GiB (1 shl 30 bytes) of available memory.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 1L shl 30 })
    }

    /**
     * The authority is the main application id followed by ".DataContentProvider"; the provider's
     * deleted and inserted lists are what the tests read.
     */
    private fun mainAppProvider(): DataContentProvider = Robolectric.buildContentProvider(DataContentProvider::class.java)
        .create(BenchmarkHelper.getMainApplicationId(app) + ".DataContentProvider").get()

    private fun run3D(vararg extras: Pair<String, Any>): UnityPlayerActivity {
        val intent = Intent("com.android.module.graphics.3D_RUN").setClass(app, UnityPlayerActivity::class.java)
        // Values must be Int or String; anything else fails the String cast.
        for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String)
        return Robolectric.buildActivity(UnityPlayerActivity::class.java, intent).setup().get()
    }

    @Test
    fun startWorksOutLoadAndRenderTypeWithAndWithoutTheMainAppsProvider() {
        // With no extras, no provider and no GlEs_Version file, the load type is 0x680, the render
        // type is 0, and a UnityPlayer is the first child of the content view.
        val alone = run3D()
        assertEquals(0x680, alone.getLoadType())
        assertEquals(0, alone.getRenderType())
        assertTrue((alone.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) is UnityPlayer)

        // The GlEs_Version file alone changes the load type from 0x680 to 0x683.
        BenchmarkHelper.writeFile(File(app.filesDir, "GlEs_Version").absolutePath, "196610")
        assertEquals(0x683, run3D().getLoadType())

        val provider = mainAppProvider()
        // Started from the main app with a uid while its provider exists, the load type is 0x203
        // and the render type 0x659, and the provider gets exactly one delete on its data URI with
        // query 0.
        val benchmark = run3D("com.android.module.app.3d.what" to 1, "uid" to "run7")
        assertEquals(0x203, benchmark.getLoadType())
        assertEquals(0x659, benchmark.getRenderType())
        assertEquals(listOf("content://com.example.mainapp.DataContentProvider/data?0"), provider.deleted)
    }

    @Test
    fun resultsGoToTheResultsScreenOrToTheMainApp() {
        val local = run3D()
        // A standalone result returns 1 and opens the results screen with the AllowRun3D action,
        // the first argument as Extra_Coastline and Extra_update true.
        assertEquals(1, local.unityResult("3D", "0", "{}"))
        val results = shadowOf(local).nextStartedActivity
        assertEquals(TransferActivity::class.java.name, results.component!!.className)
        assertEquals("com.android.module.graphics.AllowRun3D", results.action)
        assertEquals("3D", results.getStringExtra("Extra_Coastline"))
        assertTrue(results.getBooleanExtra("Extra_update", false))
        assertTrue(local.isFinishing)

        // With loop_test on, a result starts 3D_RUN again instead of the results screen.
        BenchmarkHelper.getDefaultPreferences(app).edit().putBoolean("loop_test", true).commit()
        val looping = run3D()
        looping.unityResult("3D", "0", "{}")
        assertEquals("com.android.module.graphics.3D_RUN", shadowOf(looping).nextStartedActivity.action)

        val provider = mainAppProvider()
        val benchmark = run3D("com.android.module.app.3d.what" to 1, "uid" to "run7")
        // Finishing from the main app returns 0 and writes the first value as "59.5" to
        // coastline_fps.
        assertEquals(0, benchmark.unityFinish(59.5f, 31.25f, 0f))
        assertEquals("59.5", File(app.filesDir, "coastline_fps").readText())
        // The provider receives two rows with uids 2 and 4, while the status broadcast below
        // carries uids 102 and 104.
        assertEquals(listOf(2, 4), provider.inserted.map { it.getAsInteger("uid") })
        val score = shadowOf(benchmark).nextStartedActivity
        assertEquals("com.android.module.app.ui.test.activity.ActivityScoreBench", score.component!!.className)
        assertTrue(score.hasExtra("bench_data"))
        val status = shadowOf(app).broadcastIntents.single { it.action == "com.example.mainapp.unity3d" }
        assertEquals(0, status.getIntExtra("status", -1))
        val sent = status.getParcelableArrayListExtra("bench_data", ContentValues::class.java)!!
        assertEquals(listOf(102, 104), sent.map { it.getAsInteger("uid") })
        assertTrue(benchmark.isFinishing)
    }

    @Test
    fun languageFilesMuteAndOneResultBroadcast() {
        val activity = run3D()
        // getJson picks a language file by number: 40 gives zh-CN, 41 gives zh-TW and 7 gives en.
        assertTrue(activity.getJson(40).contains("zh-CN"))
        assertTrue(activity.getJson(41).contains("zh-TW"))
        assertTrue(activity.getJson(7).contains("\"en\""))

        val audio = app.getSystemService(AudioManager::class.java)
        // The volume is first set above zero, so the mute is visible on the stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        activity.toggleMute()
        assertTrue(activity.muted)
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        activity.toggleMute()
        assertEquals(false, activity.muted)
        assertEquals(false, audio.isStreamMute(AudioManager.STREAM_MUSIC))

        val benchmark = run3D("com.android.module.app.3d.what" to 1)
        // When started from the main app, toggleMute leaves muted false.
        benchmark.toggleMute()
        assertEquals(false, benchmark.muted)

        // Of two results, only the first is broadcast, with status 1.
        activity.sendResult(1)
        activity.sendResult(0)
        val sent = shadowOf(app).broadcastIntents.filter { it.action == "com.example.mainapp.unity3d" }
        assertEquals(listOf(1), sent.map { it.getIntExtra("status", -1) })
    }
}
