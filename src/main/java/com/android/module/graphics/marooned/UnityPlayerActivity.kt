/*
 * Hosts a Unity player full screen and links it to the main application named by BenchmarkHelper,
 * using intents and that application's DataContentProvider. onCreate reads the launch extras and
 * the provider's MIME-type answers to settle loadType and renderType, which the getters expose,
 * and only then builds the UnityPlayer. When unityResult or unityFinish is called, the scores are
 * stored or returned, the next screen is launched, the status is reported once through sendResult,
 * and the activity finishes. The finished, handled and muted flags are shared by these calls and
 * the lifecycle callbacks, so finishing and reporting each happen at most once.
 */
package com.android.module.graphics.marooned

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import app.core.BenchmarkHelper
import app.core.DebugFlags
import app.core.SystemBarsHelper
import com.unity3d.player.IUnityPlayerLifecycleEvents
import com.unity3d.player.MultiWindowSupport
import com.unity3d.player.UnityPlayer
import java.io.File
import java.util.concurrent.TimeUnit

// 【intent activity】com.android.module.graphics.marooned.UnityPlayerActivity;
class UnityPlayerActivity : Activity(), IUnityPlayerLifecycleEvents {
    /**
     * Created in onCreate; onConfigurationChanged and onWindowFocusChanged dereference it with !!,
     * so they rely on onCreate having reached the UnityPlayer construction.
     */
    var player: UnityPlayer? = null
    /**
     * Stays null if the AUDIO_SERVICE lookup throws; toggleMute then does nothing and leaves muted
     * unchanged.
     */
    var audioManager: AudioManager? = null
    /**
     * Empty unless the launch intent carries a "uid" extra; whether it is empty selects the path
     * in unityResult, unityFinish and onStop, and whether 0x200 is added to loadType.
     */
    var uid = ""
    /**
     * -1 means not yet resolved; onCreate replaces it with an intent extra, a provider answer or a
     * default, then clears or adds bits.
     */
    @JvmField
    var loadType = -1
    /**
     * Taken from the intent; any positive value makes toggleMute refuse and makes onPause finish
     * the activity, and exactly 1 selects the provider lookup for loadType.
     */
    var what = 0
    /**
     * Ends as either 0 or 0x659 after onCreate; stored as a Short and widened by getRenderType.
     */
    @JvmField
    var renderType = 0.toShort()
    var filesPath: String = ""
    /**
     * Guards every finish() call in this class so each path finishes at most once; it also stops
     * toggleMute once set.
     */
    var finished = false
    /**
     * Set by the first sendResult call so that only one status ever reaches BenchmarkHelper.
     */
    var handled = false
    /**
     * Tracks whether this activity muted STREAM_MUSIC; onResume and onDestroy call toggleMute to
     * unmute when it is set.
     */
    var muted = false

    fun getRenderType(): Int {
        return renderType.toInt()
    }

    fun getLoadType(): Int {
        return loadType
    }

    fun getRefineryResult(): String {
        return ""
    }

    /**
     * Only the first call reports. Code 0 sends status 0; every other code sends 1, and so does
     * onStop's later call with 1 after unityFinish has already sent 0.
     */
    fun sendResult(code: Int) {
        if (handled) {
            return
        }
        handled = true
        if (code == 0) {
            BenchmarkHelper.sendBenchmarkStatus(applicationContext, 0)
        } else if (code == 1) {
            BenchmarkHelper.sendBenchmarkStatus(applicationContext, 1)
        } else {
            BenchmarkHelper.sendBenchmarkStatus(applicationContext, 1)
        }
    }

    /**
     * Flips STREAM_MUSIC between muted and unmuted with the system volume UI shown, flipping muted
     * to match.
     */
    fun toggleMute() {
        val flags = AudioManager.FLAG_SHOW_UI
        if (what > 0 || finished) {
            return
        }
        if (audioManager != null) {
            if (muted) {
                audioManager!!.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, flags)
                muted = false
            } else {

                // mute if not
                audioManager!!.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, flags)
                muted = true
            }
        }
    }

    /**
     * Maps 40 to lang/cn.json, 41 to lang/tw.json and any other code to lang/en.json, then returns
     * that asset's text, or an empty string if opening or reading throws.
     */
    fun getJson(i: Int): String {
        val aName: String
        aName = when (i) {
            40 -> "lang/cn.json"
            41 -> "lang/tw.json"
            else -> "lang/en.json"
        }
        var aJson = ""
        try {
            val am = assets
            val iS = am.open(aName)
            val aB = ByteArray(iS.available())
            iS.read(aB)
            iS.close()
            aJson = String(aB)
        } catch (e: Throwable) {
            return ""
        }
        return aJson
    }

    // 呼叫Unity完成(finish)傳送結果;
    fun unityResult(type: String?, code: String?, resultJson: String?): Int {
        // Returns 1 only when uid is empty: the results are passed back, or a new run starts when
        // the loop_test preference is true, and the activity finishes. With a uid it does nothing
        // and returns 0, and any exception also yields 0.
        try {
            if (TextUtils.isEmpty(uid)) {
                val preferences = BenchmarkHelper.getDefaultPreferences(this)
                if (preferences.getBoolean("loop_test", false)) {
                    BenchmarkHelper.launchBenchmark(this)
                } else {
                    // 回傳結果(測試)；
                    BenchmarkHelper.returnResults(this, type, code, resultJson)
                }
                // A failing finish() is swallowed so the method still returns 1.
                try {
                    if (!finished) {
                        finished = true
                        finish()
                    }
                } catch (e: Throwable) {
                }
                return 1
            } else {
                return 0
            }
        } catch (e: Throwable) {
            return 0
        }
    }

    // 呼叫Unity完成(finish)傳送結果;
    fun unityFinish(
        coastlineFps: Float,
        maroonedFps: Float,
        f3: Float
    ): Int {
        // Does nothing without a uid and always returns 0. coastlineFps is stored under keys 2 and
        // 102, maroonedFps under 4 and 104.
        if (!TextUtils.isEmpty(uid)) {
            // Scores are written as decimal strings (59.5f becomes "59.5") before any launch, so
            // they are stored even if the launch below throws.
            BenchmarkHelper.saveCoastlineFps(this, coastlineFps.toString())
            BenchmarkHelper.saveMaroonedFps(this, maroonedFps.toString())

            BenchmarkHelper.insertBenchData(this, 2, coastlineFps.toString().toByteArray())
            BenchmarkHelper.queueBenchData(this, 102, coastlineFps.toString().toByteArray())

            BenchmarkHelper.insertBenchData(this, 4, maroonedFps.toString().toByteArray())
            BenchmarkHelper.queueBenchData(this, 104, maroonedFps.toString().toByteArray())


            try {
                // When the main app is running and the provider is available, a bare explicit
                // intent in a new task, cleared to top, is enough; otherwise the intent also
                // carries bench_source, bench_step and any queued data.
                if (BenchmarkHelper.isMainAppRunning(this) && BenchmarkHelper.providerAvailable) {
                    val intent = Intent()
                    intent.setComponent(
                        ComponentName(
                            BenchmarkHelper.getMainApplicationId(this),
                            "com.android.module.app.ui.test.activity.ActivityScoreBench"
                        )
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.action = BenchmarkHelper.getMainApplicationId(this) + ".RUN"
                    DebugFlags.launchActivity(this, intent)
                } else {
                    val intent = Intent()
                    intent.setPackage(
                        BenchmarkHelper.getMainApplicationId(this)
                    )
                    // A package context for the main app is tried first for setClassName; if the
                    // package cannot be found, a ComponentName built from the same id is used
                    // instead.
                    var context: Context? = null
                    try {
                        context = createPackageContext(
                            BenchmarkHelper.getMainApplicationId(this), Context.CONTEXT_IGNORE_SECURITY
                                    or Context.CONTEXT_INCLUDE_CODE
                        )
                    } catch (e: PackageManager.NameNotFoundException) {
                        context = null
                    }
                    if (context != null) {
                        intent.setClassName(
                            context,
                            "com.android.module.app.ui.test.activity.ActivityScoreBench"
                        )
                    } else {
                        intent.setComponent(
                            ComponentName(
                                BenchmarkHelper.getMainApplicationId(this),
                                "com.android.module.app.ui.test.activity.ActivityScoreBench"
                            )
                        )
                    }
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.action = BenchmarkHelper.getMainApplicationId(this) + ".RUN"
                    intent.putExtra("bench_source", "graphics")
                    intent.putExtra("bench_step", 2)
                    val pendingData = BenchmarkHelper.pendingBenchData
                    // The list extra is attached only when pendingBenchData is non-null and
                    // non-empty, so the receiver sees no bench_data key otherwise.
                    if (pendingData != null && !pendingData.isEmpty()) {
                        intent.putParcelableArrayListExtra(
                            "bench_data",
                            BenchmarkHelper.pendingBenchData
                        )
                    }
                    DebugFlags.launchActivity(this, intent)
                    TimeUnit.MILLISECONDS.sleep(2)
                }
            } catch (ex: Exception) {
            }
            // Status 0 is reported even if the launch threw, because the catch above swallows it;
            // handled then blocks the 1 that onStop would send.
            sendResult(0)
            try {
                if (!finished) {
                    finished = true
                    finish()
                }
            } catch (e: Throwable) {
            }
        }
        return 0
    }

    /**
     * Ignores both arguments and returns the current loadType.
     */
    fun SendUnityMessage(strTo: String?, enProgress: Int): Int {
        return loadType
    }

    fun FinishUnity() {
    }

    override fun onUnityPlayerQuitted() {
    }

    /**
     * Sends the whole task to the background instead of finishing when the Unity runtime unloads.
     */
    override fun onUnityPlayerUnloaded() {
        moveTaskToBack(true)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate and setContentView; Android
        // throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        SystemBarsHelper.applyImmersiveMode(this)
        super.onCreate(savedInstanceState)
        val cmdLine = intent.getStringExtra("unity")
        getIntent().putExtra("unity", cmdLine)
        // Uses an opaque 32-bit surface format for the Unity view.
        this.window.setFormat(PixelFormat.RGBX_8888)
        // keep screen awake during benchmark
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        filesPath = filesDir.absolutePath
        try {
            val base = File(filesPath)
            if (!base.exists()) base.mkdirs()
        } catch (e: Throwable) {
        }
        // If reading the extras throws, the defaults stay: what 0, loadType -1, uid empty.
        try {
            what = getIntent().getIntExtra("com.android.module.app.3d.what", 0)
            loadType = getIntent().getIntExtra("com.android.module.app.3d.loadType", -1)
            uid = getIntent().getStringExtra("uid") ?: ""
        } catch (e: Throwable) {
        }
        // With what 1, a launch without a uid forces loadType to 0; otherwise a still-unset -1 is
        // parsed from the provider's type2 MIME string, and a non-numeric answer throws and leaves
        // -1.
        if (what == 1) {
            if (uid.isEmpty()) {
                loadType = 0
            }
            if (loadType == -1) {
                try {
                    val type = contentResolver.getType(
                        Uri.parse(
                            "content://" + BenchmarkHelper.getMainApplicationId(
                                this
                            ) + ".DataContentProvider/type2"
                        )
                    )
                    if (null != type && !type.isEmpty())
                        loadType = type.toInt()
                } catch (e: Throwable) {
                }
            }
        } else {
            // Other launches get 1667 (0x683) when unset, or the passed value plus 0x600, so 5
            // becomes 1541.
            if (loadType == -1) loadType = 1667
            else loadType += 0x600
        }
        // If getType throws, t stays an empty string, which matches none of the four GlES types
        // below.
        var t: String? = ""
        try {
            t = getContentResolver().getType(
                Uri.parse (
                    "content://" + BenchmarkHelper.getMainApplicationId (this) + ".DataContentProvider/gles"
                )
            )
        } catch (e: java.lang.Exception) {
        }
        // Bit 0 is cleared (1667 becomes 1666) whenever available memory is at most 200 MiB
        // (209715200 bytes), and also when the gles type matches none of the four GlES_3_x strings
        // and DebugFlags.isTrusted returns false.
        if (!("vnd.android.cursor.GlES_3_2/vnd." + BenchmarkHelper.getMainApplicationId(this) + ".DataContentProvider").equals(
                t
            ) &&
            !("vnd.android.cursor.GlES_3_1_aep/vnd." + BenchmarkHelper.getMainApplicationId(
                this
            ) + ".DataContentProvider").equals(
                t
            ) &&
            !("vnd.android.cursor.GlES_3_1/vnd." + BenchmarkHelper.getMainApplicationId(
                this
            ) + ".DataContentProvider").equals(
                t
            ) &&
            !("vnd.android.cursor.GlES_3_0/vnd." + BenchmarkHelper.getMainApplicationId(
                this
            ) + ".DataContentProvider").equals(
                t
            )
        ) {
            if (!DebugFlags.isTrusted(this) || BenchmarkHelper.getAvailableMemory(this) <= 200 * 1024 * 1024) {
                loadType = loadType and 0x00000001.inv()
            }
        } else if (BenchmarkHelper.getAvailableMemory(this) <= 200 * 1024 * 1024) {
            loadType = loadType and 0x00000001.inv()
        }
        // The provider is asked again and t is reset first, so a throw again leaves an empty
        // string.
        t = ""
        try {
            t = contentResolver.getType(
                Uri.parse(
                    "content://" + BenchmarkHelper.getMainApplicationId(
                        this
                    ) + ".DataContentProvider/gles"
                )
            )

        } catch (e: java.lang.Exception) {
        }
        // The same test clears bit 1, so 1666 would become 1664.
        if (!("vnd.android.cursor.GlES_3_2/vnd." + BenchmarkHelper.getMainApplicationId(this) + ".DataContentProvider").equals(
                t
            ) &&
            !("vnd.android.cursor.GlES_3_1_aep/vnd." + BenchmarkHelper.getMainApplicationId(
                this
            ) + ".DataContentProvider").equals(
                t
            ) &&
            !("vnd.android.cursor.GlES_3_1/vnd." + BenchmarkHelper.getMainApplicationId(
                this
            ) + ".DataContentProvider").equals(
                t
            ) &&
            !("vnd.android.cursor.GlES_3_0/vnd." + BenchmarkHelper.getMainApplicationId(
                this
            ) + ".DataContentProvider").equals(
                t
            )
        ) {
            if (!DebugFlags.isTrusted(this) || BenchmarkHelper.getAvailableMemory(this) <= 200 * 1024 * 1024) {
                loadType = loadType and 0x00000002.inv()
            }
        } else if (BenchmarkHelper.getAvailableMemory(this) <= 200 * 1024 * 1024) {
            loadType = loadType and 0x00000002.inv()
        }

        // A uid adds 0x200, so 1664 becomes 2176.
        if (!TextUtils.isEmpty(uid)) loadType = loadType + 0x200
        // 0x659 is set only when the type answer equals the deferred MIME string exactly; any
        // other answer or an exception leaves 0.
        renderType = 0.toShort()
        try {
            val type = contentResolver.getType(
                Uri.parse(
                    "content://" + BenchmarkHelper.getMainApplicationId(this)
                            + ".DataContentProvider/type"
                )
            )
            if (null != type && type == "vnd.android.cursor.deferred/vnd." + BenchmarkHelper.getMainApplicationId(
                    this
                ) + ".DataContentProvider"
            ) renderType = 0x659.toShort()
        } catch (e: Throwable) {
        }
        // The provider's data entry is deleted with selection "0" only when loadType ends
        // positive; a what 1 launch without a uid ends at 0 and skips this.
        if (loadType > 0) {
            try {
                contentResolver.delete(
                    Uri.parse(
                        "content://" + BenchmarkHelper.getMainApplicationId(
                            this
                        ) + ".DataContentProvider/data"
                    ), "0", null
                )
            } catch (e: Throwable) {
            }
        }

        // Built only after loadType and renderType are final, then made the content view and given
        // focus so that input reaches it.
        player = UnityPlayer(this)
        setContentView(player)
        player!!.requestFocus()
        try {
            audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        } catch (e: Throwable) {
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        player!!.configurationChanged(newConfig)
    }

    /**
     * Immersive mode is applied again each time focus returns, before the player is told about the
     * change.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            SystemBarsHelper.applyImmersiveMode(this)
        }
        player!!.windowFocusChanged(hasFocus)
    }

    public override fun onDestroy() {
        try {
            // Quits the player and undoes this activity's mute before super.onDestroy, because the
            // process exit below ends everything after it.
            if (player != null) player!!.quit()
            if (muted) toggleMute()
        } catch (e: Throwable) {
        }
        super.onDestroy()
        // terminate the process once the activity is gone
        try {
            System.gc()
            System.exit(0)
        } catch (e: Throwable) {
        }
    }

    public override fun onPause() {
        // Keep-screen-on is dropped while paused and added back in onResume.
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
        // When resizable multi-window is allowed, the activity may stay visible while paused, so
        // pausing moves to onStop and resuming to onStart.
        if (!MultiWindowSupport.getAllowResizableWindow(this)) {
            try {
                // A benchmark launch finishes when it loses the foreground; other launches pause
                // the player and mute instead.
                if (what > 0) {
                    if (!finished) {
                        finished = true
                        finish()
                    }
                } else {
                    if (player != null) player!!.pause()
                    if (!muted) toggleMute()
                }
            } catch (e: Throwable) {
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Unmutes only when this activity did the muting, which undoes the mute from onPause.
        if (!MultiWindowSupport.getAllowResizableWindow(this)) {
            try {
                if (player != null) player!!.resume()
                if (muted) toggleMute()
            } catch (e: Throwable) {
            }
        }
    }

    public override fun onStart() {
        super.onStart()
        try {
            // In resizable mode the player resumes on onStart instead of onResume.
            if (MultiWindowSupport.getAllowResizableWindow(this)) {
                if (player != null) player!!.resume()
            }
        } catch (e: Throwable) {
        }
    }

    public override fun onStop() {
        super.onStop()
        // In resizable mode a run with a uid reports status 1 on stop, which has no effect if
        // unityFinish already reported 0, and then pauses the player.
        if (MultiWindowSupport.getAllowResizableWindow(this)) {
            if (!TextUtils.isEmpty(uid)) {
                sendResult(1)
            }
            try {
                if (player != null) {
                    player!!.pause()
                }
            } catch (e: Throwable) {
            }
        }
    }
}
