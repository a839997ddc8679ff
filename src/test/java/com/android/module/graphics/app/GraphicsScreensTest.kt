/*
 * Robolectric tests for the graphics app's screens: the GL probe that records GPU strings, the
 * results screen TransferActivity, the privacy dialogs, the start-test launch, the About screen
 * and the launch from another benchmark app. All tests share the application's default preferences
 * and its files directory; each test sets those up, builds an activity through its full setup
 * lifecycle, then checks views, files, started intents and broadcasts. Results that a screen posts
 * to the main looper only appear after idle() has run.
 */
package com.android.module.graphics.app

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core.BenchmarkHelper
import com.module.theme.browser.PureBrowserActivity
import com.obmedor.benchmark.full.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL10

@RunWith(RobolectricTestRunner::class)
class GraphicsScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private fun prefs() = BenchmarkHelper.getDefaultPreferences(app)
    private fun file(name: String) = File(app.filesDir, name)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setClass makes any intent passed in, with its extras, target TransferActivity; setup() runs
     * create, start and resume, so the screen already shows its results when it is returned.
     */
    private fun transfer(intent: Intent = Intent()): TransferActivity = Robolectric.buildActivity(
        TransferActivity::class.java, intent.setClass(app, TransferActivity::class.java)
    ).setup().get()

    /**
     * commit() writes synchronously, so the activity built next reads acceptance as set and shows
     * no privacy dialog.
     */
    private fun acceptPrivacy() = prefs().edit().putBoolean("StartPrivacyPolicyDialog", true).commit()

    @Test
    fun glProbeWritesTheGpuStringsThenOpensTheResults() {
        val probe = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val strings = mapOf(
            GL10.GL_RENDERER to "Adreno (TM) 740",
            GL10.GL_VENDOR to "Qualcomm",
            GL10.GL_VERSION to "OpenGL ES 3.2 V@0676.0",
            GL10.GL_EXTENSIONS to "GL_OES_EGL_image GL_EXT_color_buffer_float"
        )
        // A GL10 whose glGetString answers from the map above; every other call returns null.
        val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, m, args ->
            if (m.name == "glGetString") strings[args[0]] else null
        } as GL10
        // The probe's surface callback is called directly, with the fake GL and no EGL config.
        probe.onSurfaceCreated(gl, null)
        assertEquals("Adreno (TM) 740", file("GPU_Renderer").readText())
        assertEquals("Qualcomm", file("GPU_Vendor").readText())
        assertEquals("OpenGL ES 3.2 V@0676.0", file("GPU_Version").readText())
        assertEquals("196610", file("GlEs_Version").readText())
        assertEquals("GL_OES_EGL_image GL_EXT_color_buffer_float", file("GlEs_Extensions").readText())

        // The probe's start of the results screen is posted, so it is seen only after the looper
        // has run.
        idle()
        assertEquals(TransferActivity::class.java.name, shadowOf(probe).nextStartedActivity.component!!.className)
        assertTrue(probe.isFinishing)
    }

    @Test
    fun resultsComeFromTheIntentOrTheSavedFiles() {
        acceptPrivacy()
        // With Extra_update set, the screen takes its results from the extras and saves them.
        val updated = transfer(
            Intent().putExtra("Extra_update", true)
                .putExtra("Extra_Coastline", "Coastline: 59.8")
                .putExtra("Extra_Marooned", "Marooned:\t30.1\n")
                .putExtra("Extra_Info", "run 1")
        )
        // The marooned text is cut after its label and trimmed, so "Marooned:\t30.1\n" shows as
        // "30.1".
        assertEquals("30.1", updated.binding.transferMaroonedResult.text.toString())
        // The coastline text loses only its label up to the colon, so "Coastline: 59.8" keeps its
        // leading space.
        assertEquals(" 59.8", updated.binding.transferCoastlineResult.text.toString())
        assertEquals("Restart", updated.binding.transferStartTest.text.toString())
        assertEquals("30.1", file("marooned_fps").readText())

        // The screen is reopened without extras, so it reads the saved files; with the coastline
        // data file gone, that row shows "Not supported".
        file("coastline_fps_data").delete()
        val reopened = transfer()
        assertEquals("30.1", reopened.binding.transferMaroonedResult.text.toString())
        assertEquals("Not supported", reopened.binding.transferCoastlineResult.text.toString())

        // The Complete button opens a framework AlertDialog titled with dialog_how_test_complete.
        reopened.binding.transferComplete.performClick()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.dialog_how_test_complete), shadowOf(dialog).title)

        // With the marooned data file gone and test_result_show emptied, the button goes back from
        // "Restart" to "Start test".
        file("marooned_fps_data").delete()
        prefs().edit().putString("test_result_show", "").commit()
        assertEquals("Start test", transfer().binding.transferStartTest.text.toString())
    }

    @Test
    fun privacyDialogOkQuitPreviewAndStartTest() {
        // The preferences here are fresh, so creating the screen shows the privacy dialog.
        val activity = transfer()
        val first = BenchmarkHelper.privacyDialog!!
        assertTrue(first.isShowing)
        // Quitting the first dialog opens a bottom-sheet preview choice; quitting that sheet turns
        // preview mode on but leaves privacy unaccepted.
        first.findViewById<View>(R.id.start_privacy_policy_quit)!!.performClick()
        val preview = BenchmarkHelper.bottomSheetDialog!!
        assertTrue(preview.isShowing)
        preview.findViewById<View>(R.id.start_privacy_policy_preview_quit)!!.performClick()
        assertTrue(prefs().getBoolean("sKeySelectPreviewMode", false))
        assertFalse(prefs().getBoolean("StartPrivacyPolicyDialog", false))

        // not accepted yet: start test asks again, even in preview mode
        activity.binding.transferStartTest.performClick()
        val again = BenchmarkHelper.privacyDialog!!
        assertTrue(again.isShowing)
        // OK records acceptance and closes the dialog.
        again.findViewById<View>(R.id.start_privacy_policy_ok)!!.performClick()
        assertTrue(prefs().getBoolean("StartPrivacyPolicyDialog", false))
        assertFalse(again.isShowing)

        // accepted, and no main benchmark app: the Unity screen of this app is launched
        val unity = ComponentName(app.packageName, "com.android.module.graphics.marooned.UnityPlayerActivity")
        // A default-category filter for the 3D_RUN action on this app's Unity activity, so an
        // implicit start can resolve here.
        shadowOf(app.packageManager).addActivityIfNotPresent(unity)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            unity, IntentFilter("com.android.module.graphics.3D_RUN").apply { addCategory(Intent.CATEGORY_DEFAULT) }
        )
        activity.binding.transferStartTest.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.android.module.graphics.3D_RUN", started.action)
        // The started intent is limited to this app's package.
        assertEquals(app.packageName, started.`package`)
    }

    @Test
    fun aboutShowsVersionBusinessRowLoopTestAndPolicyPages() {
        acceptPrivacy()
        // var, because the screen is built again at the end to see the effect of the OemId file.
        var about = Robolectric.buildActivity(ActivityAboutUs::class.java).setup().get()
        assertEquals("12.0.4", about.binding.textViewVersionCode.text.toString())
        assertEquals(View.VISIBLE, about.binding.viewGroupBusiness.visibility)

        // Eight taps on the logo turn on the loop test and show a toast.
        repeat(8) { about.binding.imageViewLogo.performClick() }
        assertEquals("Open Loop Test", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs().getBoolean("loop_test", false))

        // The terms page opens in the in-app browser, with url and title passed as extras.
        about.binding.viewGroupTOSPrivacy.performClick()
        val terms = shadowOf(about).nextStartedActivity
        assertEquals(PureBrowserActivity::class.java.name, terms.component!!.className)
        assertEquals("https://www.vendor.example/terms/en.html", terms.getStringExtra("url"))
        assertEquals("Terms of Service", terms.getStringExtra("title"))

        // With preview mode on, the privacy policy opens through an external ACTION_VIEW intent.
        prefs().edit().putBoolean("sKeySelectPreviewMode", true).commit()
        about.binding.viewGroupPrivacyPolicy.performClick()
        val outside = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://www.vendor.example/privacy/en.html", outside.dataString)

        // An OemId of "2" hides the business row; the screen is rebuilt because the row is set up
        // when the screen is created.
        BenchmarkHelper.writeFile(file("OemId").absolutePath, "2")
        about = Robolectric.buildActivity(ActivityAboutUs::class.java).setup().get()
        assertEquals(View.GONE, about.binding.viewGroupBusiness.visibility)
    }

    @Test
    fun openSourceLaunchStoresTheMainAppAndAllowsItToRun() {
        // A value placed in the app's player prefs, to check that the launch from another app
        // clears it even though delete_prefs is false.
        val playerPrefs = app.getSharedPreferences(app.packageName + ".v2.playerprefs", Context.MODE_PRIVATE)
        playerPrefs.edit().putInt("level", 3).commit()
        // open_source 1 with a bench_package records that package, sends it an ALLOW_RUNNING
        // broadcast and closes the screen.
        val activity = transfer(
            Intent().putExtra("open_source", 1).putExtra("delete_prefs", false).putExtra("bench_package", "com.example.bench")
        )
        assertEquals("com.example.bench", file("ApplicationIdMain").readText())
        val broadcast = shadowOf(app).broadcastIntents.last()
        assertEquals("com.example.bench.ALLOW_RUNNING", broadcast.action)
        assertEquals("com.android.module.app.receiver.BenchmarkReceiver", broadcast.component!!.className)
        assertTrue(activity.isFinishing)
        assertFalse(playerPrefs.contains("level"))
    }
}
