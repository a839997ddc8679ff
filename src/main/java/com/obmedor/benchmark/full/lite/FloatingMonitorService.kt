/*
 * Shows a small floating window over other apps with live readings from DeviceHardwareReader's
 * low-overhead samplers: the peak CPU frequency, the GPU frequency and load, and the battery
 * level, temperature and power. The stored config (set from the page) says which readings show
 * and how often they refresh; a running overlay applies a new config at once.
 */
package com.obmedor.benchmark.full.lite

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import org.json.JSONException
import org.json.JSONObject

class FloatingMonitorService : Service() {

    companion object {
        private const val PREFS = "floating_monitor"
        private const val KEY_CONFIG = "config"
        /**
         * Floor for refreshMs, applied by mergeKnownKeys whenever a refreshMs key comes in: a
         * requested 100 is stored as 250, while 2000 is kept as it is.
         */
        private const val MIN_REFRESH_MS = 250

        /**
         * Set in onCreate and cleared in onDestroy; isRunning and notifyConfigUpdated read it from
         * whatever thread calls them, so it is volatile to make the main thread's writes visible
         * there.
         */
        @Volatile private var instance: FloatingMonitorService? = null

        /**
         * Builds a new object on each call, so callers may change it freely. Its four keys are the
         * only keys mergeKnownKeys keeps, and each key's default value fixes that key's type:
         * refreshMs is an int and the show flags are booleans.
         */
        private fun defaults(): JSONObject = JSONObject()
            .put("showCpu", true)
            .put("showGpu", true)
            .put("showBattery", true)
            .put("refreshMs", 1000)

        fun canDrawOverlays(ctx: Context): Boolean = Settings.canDrawOverlays(ctx)

        /**
         * True only once showOverlay has attached a view. A service that stopped itself for lack
         * of the overlay permission, or one that has not yet handled its start command, reports
         * false.
         */
        fun isRunning(): Boolean = instance?.overlayView != null

        fun startOverlay(ctx: Context) {
            ctx.startService(Intent(ctx, FloatingMonitorService::class.java))
        }

        fun stopOverlay(ctx: Context) {
            ctx.stopService(Intent(ctx, FloatingMonitorService::class.java))
        }

        /** The stored config over the defaults; only the known keys are kept. */
        fun readConfigJson(ctx: Context): JSONObject {
            val out = defaults()
            // With nothing stored, the result is the plain defaults.
            val stored = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONFIG, null) ?: return out
            try {
                // Only the parse of the stored text can throw here, and it throws before the
                // merge, so a corrupt stored value leaves out holding the untouched defaults.
                mergeKnownKeys(out, JSONObject(stored))
            } catch (_: JSONException) {
            }
            return out
        }

        /** A string that is not a JSON object leaves the stored config as it was. */
        fun saveConfigFromJson(ctx: Context, jsonStr: String) {
            val json = try {
                JSONObject(jsonStr)
            } catch (_: JSONException) {
                return
            }
            // Merging onto the current config lets a partial update such as {"showGpu":false} keep
            // the other three keys, and any key the defaults lack is dropped. Saving does not
            // reach a running overlay; notifyConfigUpdated has to be called after it.
            val merged = mergeKnownKeys(readConfigJson(ctx), json)
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_CONFIG, merged.toString()).apply()
        }

        fun notifyConfigUpdated(ctx: Context) {
            val service = instance ?: return
            // applyConfig touches the view and the handler's queue, so it is posted to the main
            // looper rather than run on the caller's thread. Without a live instance the call does
            // nothing.
            service.handler.post { service.applyConfig() }
        }

        private fun mergeKnownKeys(into: JSONObject, from: JSONObject): JSONObject {
            // Only the keys of into are walked, so extra keys in from are never copied.
            val keys = into.keys().asSequence().toList()
            for (k in keys) {
                if (!from.has(k)) continue
                if (k == "refreshMs") {
                    // optInt falls back to the current value when the incoming value is not a
                    // number, and the fallback also passes through the floor. For example,
                    // refreshMs 100 is stored as 250, and a non-numeric value keeps 1000.
                    into.put(k, from.optInt(k, into.getInt(k)).coerceAtLeast(MIN_REFRESH_MS))
                } else {
                    // optBoolean falls back to the current value when the incoming value is not a
                    // boolean.
                    into.put(k, from.optBoolean(k, into.getBoolean(k)))
                }
            }
            return into
        }
    }

    /**
     * Both the refresh ticks and posted config changes run on the main thread, where the overlay
     * view may be touched.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var overlayView: TextView? = null
    private var config: JSONObject = defaults()
    /**
     * The core list is read once, on the first CPU line, and is reused for every later refresh.
     */
    private val cores by lazy { DeviceHardwareReader.getExactCpuCores() }

    /**
     * Each run redraws the text and schedules itself again, which forms a single repeating chain.
     * The chain stops for good once overlayView is null; for example, with refreshMs 1000 the text
     * changes about once a second.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            val view = overlayView ?: return
            view.text = buildText()
            // The interval is read from config on every tick, so a new refreshMs takes effect from
            // the next scheduling.
            handler.postDelayed(this, config.getInt("refreshMs").toLong())
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without overlay permission the service stops itself and shows nothing. START_NOT_STICKY
        // keeps the system from restarting it after it is killed.
        if (!canDrawOverlays(this)) {
            stopSelf()
            return START_NOT_STICKY
        }
        // A repeated startOverlay call on a running service does not add a second view.
        if (overlayView == null) showOverlay()
        return START_NOT_STICKY
    }

    private fun showOverlay() {
        val view = TextView(this).apply {
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#B3090D16"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            // Converts 6 dp to whole pixels; at density 2.75 this gives 16.5, which toInt
            // truncates to 16.
            val pad = (6 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        // NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL lets touches
        // outside the small view pass through to that app.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
        }
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, params)
        // overlayView must be set before applyConfig, because refreshRunnable returns at once
        // while it is null and the chain would never start.
        overlayView = view
        applyConfig()
    }

    private fun applyConfig() {
        config = readConfigJson(this)
        // The pending tick is removed before the immediate run; otherwise two chains would run
        // side by side and the text would refresh twice as often.
        handler.removeCallbacks(refreshRunnable)
        refreshRunnable.run()
    }

    private fun buildText(): String {
        val lines = ArrayList<String>()
        if (config.getBoolean("showCpu")) {
            lines.add("CPU ${DeviceHardwareReader.readQuickPeakCpuMhz(cores)} MHz")
        }
        if (config.getBoolean("showGpu")) {
            val gpu = DeviceHardwareReader.readLiveGpuMetrics()
            // A missing or non-positive curMHz shows "-- MHz", and a missing loadPct (read as -1)
            // drops the load part while 0 still shows " 0%". For example, curMHz 585 with loadPct
            // 12 gives "GPU 585 MHz 12%".
            val freq = gpu.optInt("curMHz", -1).takeIf { it > 0 }?.let { "$it MHz" } ?: "-- MHz"
            val load = gpu.optInt("loadPct", -1).takeIf { it >= 0 }?.let { " $it%" } ?: ""
            lines.add("GPU $freq$load")
        }
        if (config.getBoolean("showBattery")) {
            val bat = DeviceHardwareReader.readFastBatterySnapshot(this)
            // A null temperature or power value leaves its part out; otherwise they read, for
            // example, " 36.5°C" and " 2.35W".
            val temp = bat.tempC?.let { " %.1f°C".format(it) } ?: ""
            val power = bat.powerW?.let { " %.2fW".format(it) } ?: ""
            lines.add("电池 ${bat.levelPct}%$temp$power")
        }
        // If all three readings are turned off, the view shows empty text.
        return lines.joinToString("\n")
    }

    override fun onDestroy() {
        // The pending tick is removed first, so no update runs against a view that has been
        // removed.
        handler.removeCallbacks(refreshRunnable)
        overlayView?.let {
            // A failure to remove the view is swallowed, so the fields below are still cleared and
            // super.onDestroy still runs.
            try {
                (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it)
            } catch (_: Exception) {
            }
        }
        overlayView = null
        // The field is cleared only if it still points at this service, so a newer instance that
        // has already registered is not lost.
        if (instance === this) instance = null
        super.onDestroy()
    }
}
