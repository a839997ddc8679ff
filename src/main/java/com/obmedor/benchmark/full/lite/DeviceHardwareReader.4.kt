/*
 * Collects device readings into strings, pairs and JSON objects: a ROM label from system
 * properties, memory from ActivityManager plus /proc/meminfo, CPU usage and cache layout from
 * /proc and /sys, network throughput from TrafficStats, and display size, refresh, HDR and
 * brightness settings. Two readers keep state between calls. CPU usage and live traffic store the
 * previous sample in object fields, so callers must poll them repeatedly and get a rate only from
 * the second valid call. The cache array is read once and reused. Every reader swallows failures
 * and falls back to zeros, -1 or null rather than throwing.
 */
package com.obmedor.benchmark.full.lite

import android.app.ActivityManager
import android.content.Context
import android.net.TrafficStats
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONObject

// This file shows part 4 of 10 of the object DeviceHardwareReader. This part reads the ROM name,
// memory, CPU usage and caches, live network traffic and the display summary.
// Members used here, declared in other parts:
//   private fun getSysProp(key: String): String
//   private fun readTextTrim(path: String): String
object DeviceHardwareReader {

    /**
     * Probes vendor properties in a fixed priority order and returns the first non-empty one,
     * prefixed with a label where the raw value has none. The order matters when a device sets
     * several of these keys. The Android release string is the last resort.
     */
    private fun readRomName(): String {
        val hyper = getSysProp("ro.mi.os.version.name"); if (hyper.isNotEmpty()) return "HyperOS $hyper".trim()
        val miui = getSysProp("ro.miui.ui.version.name"); if (miui.isNotEmpty()) return "MIUI $miui".trim()
        // The newer property wins; the older key is read only when the newer one is empty.
        val color = getSysProp("ro.build.version.oplusrom").ifEmpty { getSysProp("ro.build.version.opporom") }; if (color.isNotEmpty()) return "ColorOS $color".trim()
        val vivo = getSysProp("ro.vivo.os.build.display.id"); if (vivo.isNotEmpty()) return vivo
        val magic = getSysProp("ro.build.version.magic"); if (magic.isNotEmpty()) return "MagicOS $magic".trim()
        val harmony = getSysProp("hw_sc.build.platform.version"); if (harmony.isNotEmpty()) return "HarmonyOS $harmony".trim()
        val emui = getSysProp("ro.build.version.emui"); if (emui.isNotEmpty()) return emui
        val oneUi = getSysProp("ro.build.version.oneui")
        if (oneUi.isNotEmpty()) {
            // OneUI 代码如 70000 → One UI 7.0
            val major = oneUi.toIntOrNull()
            // Codes of 10000 and above are decoded as major*10000 + minor*100: 70000 gives "7.0",
            // and 60100 gives 6 and 100/100 = 1, so "6.1". Smaller or non-numeric codes are shown
            // raw.
            return if (major != null && major >= 10000) "One UI ${major / 10000}.${(major % 10000) / 100}"
            else "One UI $oneUi"
        }
        // The display id is returned only when it contains the marker, matched case-insensitively;
        // otherwise the fallback below applies.
        val flyme = getSysProp("ro.build.display.id"); if (flyme.contains("Flyme", true)) return flyme
        return "Android ${Build.VERSION.RELEASE}"
    }

    /**
     * Returns (total, available) in bytes from one MemoryInfo snapshot.
     */
    private fun readMemoryInfo(context: Context): Pair<Long, Long> {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo(); am.getMemoryInfo(info)
        return info.totalMem to info.availMem
    }

    /**
     * 详细内存信息。读 ActivityManager.MemoryInfo + /proc/meminfo。
     *  - MemoryInfo: totalMem / availMem / threshold / lowMemory(系统是否处于低内存态)
     *  - /proc/meminfo: Buffers/Cached(文件页缓存) / Active/Inactive(活跃&非活跃页) /
     *    Swap 总量&占用
     */
    private fun readDetailedMemory(context: Context): JSONObject {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo(); am.getMemoryInfo(mi)
        val totalMem = mi.totalMem; val availMem = mi.availMem
        // Clamped at zero so a snapshot where availMem exceeds totalMem cannot yield negative
        // sizes or percentages.
        val used = (totalMem - availMem).coerceAtLeast(0L)
        // /proc/meminfo 解析
        val meminfo = HashMap<String, Long>()
        try {
            val f = File("/proc/meminfo")
            // Each line is split at its first colon, and only the first whitespace token after it
            // is kept, so the unit is dropped and non-numeric values are skipped. A missing or
            // unreadable file leaves the map empty, and every field derived from it becomes 0.
            if (f.canRead()) f.readLines().forEach { line ->
                val colon = line.indexOf(':'); if (colon <= 0) return@forEach
                val key = line.substring(0, colon).trim()
                val valStr = line.substring(colon + 1).trim().split(Regex("\\s+")).firstOrNull()
                valStr?.toLongOrNull()?.let { meminfo[key] = it }   // 单位 kB
            }
        } catch (e: Exception) {}
        // Rounds kB to the nearest MB, e.g. 1536 kB is 1.5 and rounds to 2.
        fun kb2mb(k: Long) = (k / 1024.0).roundToInt()
        val swapTotal = meminfo["SwapTotal"] ?: 0L
        val swapFree = meminfo["SwapFree"] ?: 0L
        val swapUsed = (swapTotal - swapFree).coerceAtLeast(0L)

        return JSONObject().apply {
            // GB values keep two decimals by scaling by 100, rounding and dividing: 8,000,000,000
            // bytes is 7.4506 GB, which becomes 745 and then 7.45.
            put("totalGB", (totalMem / (1024.0 * 1024 * 1024) * 100).roundToInt() / 100.0)
            put("availGB", (availMem / (1024.0 * 1024 * 1024) * 100).roundToInt() / 100.0)
            put("usedGB", (used / (1024.0 * 1024 * 1024) * 100).roundToInt() / 100.0)
            put("totalMB", (totalMem / (1024.0 * 1024)).roundToInt())
            put("availMB", (availMem / (1024.0 * 1024)).roundToInt())
            put("usedMB", (used / (1024.0 * 1024)).roundToInt())
            // The guard makes a zero total give 0 instead of NaN, which roundToInt would reject
            // with an exception.
            put("usedPct", if (totalMem > 0) (used * 100.0 / totalMem).roundToInt() else 0)
            put("lowMemory", mi.lowMemory)                       // 系统是否处于低内存态
            put("thresholdMB", (mi.threshold / (1024.0 * 1024)).roundToInt())
            put("buffersMB", kb2mb(meminfo["Buffers"] ?: 0L))
            put("cachedMB", kb2mb(meminfo["Cached"] ?: 0L))
            put("activeMB", kb2mb(meminfo["Active"] ?: 0L))
            put("inactiveMB", kb2mb(meminfo["Inactive"] ?: 0L))
            put("swapTotalMB", kb2mb(swapTotal))
            put("swapUsedMB", kb2mb(swapUsed))
            put("swapFreeMB", kb2mb(swapFree))
            put("memoryClassMB", am.memoryClass)                 // 单应用可用堆
            put("largeMemoryClassMB", am.largeMemoryClass)
            put("isLowRamDevice", am.isLowRamDevice)             // 官方低内存设备标志
        }
    }

    /**
     * 总 CPU 使用率。读 /proc/stat 首行 "cpu" 快照，与上次快照做差算使用率。
     * 首次调用只建立基线返回 null，第二次起返回 0~100。
     *
     * 注: /proc/stat 不可读或读取异常时返回 null。
     */
    private var prevCpuTotal = -1L
    /**
     * Jiffy totals from the previous call; -1 means no baseline has been stored yet.
     */
    private var prevCpuIdle = -1L
    // CPU 缓存信息为硬件常量,首次读取后缓存
    @Volatile private var cachedCpuCachesJson: org.json.JSONArray? = null
    private fun readCpuUsagePct(): Int? {
        return try {
            val f = File("/proc/stat"); if (!f.canRead()) return null
            val firstLine = f.useLines { it.firstOrNull() } ?: return null
            if (!firstLine.startsWith("cpu ")) return null
            // 字段: cpu user nice system idle iowait irq softirq steal ...
            val parts = firstLine.trim().split(Regex("\\s+")).drop(1).mapNotNull { it.toLongOrNull() }
            if (parts.size < 4) return null
            // Iowait is counted as idle, so time spent waiting on I/O does not raise the usage
            // figure.
            val idle = parts[3] + (parts.getOrNull(4) ?: 0L)   // idle + iowait
            val total = parts.sum()
            val prevT = prevCpuTotal; val prevI = prevCpuIdle
            prevCpuTotal = total; prevCpuIdle = idle
            // The new sample is stored before this check, so the first call, or a call where the
            // counter did not advance, only refreshes the baseline. Example: previous total 1000
            // and idle 800, now 1200 and 850, gives dTotal 200 and dIdle 50, so 75%.
            if (prevT <= 0 || total <= prevT) return null       // 首次或回绕:只建立基线
            val dTotal = (total - prevT).toDouble()
            // Idle delta is clamped at zero, and coerceIn keeps the result within 0..100 even if
            // the counters move inconsistently.
            val dIdle = (idle - prevI).coerceAtLeast(0L).toDouble()
            (((dTotal - dIdle) * 100.0) / dTotal).roundToInt().coerceIn(0, 100)
        } catch (e: Exception) { null }
    }

    /**
     * CPU 缓存信息。读 /sys/devices/system/cpu/cpu0/cache/indexN/。
     * 每个 index 给出 level(1/2/3)、type(Data/Instruction/Unified)、size(如 "512K")。
     * 读取异常时停止遍历，返回已读到的部分。
     */
    private fun readCpuCaches(): org.json.JSONArray {
        // The result is stored even when empty, so a device without readable cache nodes is never
        // probed again.
        cachedCpuCachesJson?.let { return it }   // 硬件常量,首次读取后缓存
        val arr = org.json.JSONArray()
        try {
            // Only cpu0 indexes 0..5 are probed. An index whose level or size reads empty is
            // skipped with continue, so a gap does not hide later indexes.
            for (i in 0..5) {
                val dir = "/sys/devices/system/cpu/cpu0/cache/index$i"
                val level = readTextTrim("$dir/level")
                val type = readTextTrim("$dir/type")
                val size = readTextTrim("$dir/size")
                if (level.isEmpty() || size.isEmpty()) continue
                arr.put(JSONObject().apply {
                    // The level gains a prefix, so "2" becomes "L2".
                    put("level", "L$level"); put("type", type); put("size", size)
                    // 进阶字段:行大小(coherency_line_size) + 组相联度(ways_of_associativity)
                    put("lineSize", readTextTrim("$dir/coherency_line_size"))
                    put("ways", readTextTrim("$dir/ways_of_associativity"))
                })
            }
        } catch (e: Exception) {}
        cachedCpuCachesJson = arr   // 首次读完(无论是否为空,硬件常量不变)写入缓存
        return arr
    }

    /**
     * 实时上下行速率：下载/上传实时数值 + 累计流量。
     * 基于 TrafficStats.getTotalRx/TxBytes 差分算速率，单位 KB/s。
     * 首次调用只建立基线返回速率 0，之后每次调用返回增量速率。
     * 不支持时 getTotal* 返回 TrafficStats.UNSUPPORTED(-1)。
     */
    private var prevRxBytes = -1L
    private var prevTxBytes = -1L
    /**
     * A value of 0 means no sample yet, which the rate guard below checks.
     */
    private var prevTrafficTimeMs = 0L
    private fun readLiveTraffic(): JSONObject {
        val nowMs = SystemClock.elapsedRealtime()
        val rx = try { TrafficStats.getTotalRxBytes() } catch (e: Exception) { -1L }
        val tx = try { TrafficStats.getTotalTxBytes() } catch (e: Exception) { -1L }
        val prevT = prevTrafficTimeMs
        val prevRx = prevRxBytes
        val prevTx = prevTxBytes
        val dtS = (nowMs - prevT) / 1000.0   // 两次采样间隔(秒)
        val rxKBps: Double; val txKBps: Double
        // A rate is computed only when both counters are valid now and at the previous sample,
        // time has moved forward, and at least 0.2 s has passed, so very close calls do not
        // inflate small deltas. Example: 5,120,000 more bytes received over 2 s gives 5000 KB / 2
        // = 2500.0 KB/s.
        if (rx >= 0 && tx >= 0 && prevT > 0 && nowMs > prevT && prevRx >= 0 && prevTx >= 0 && dtS >= 0.2) {
            // 增量(防累计值回绕/重启为负) ÷ 间隔秒 ÷1024 = KB/s
            rxKBps = (rx - prevRx).coerceAtLeast(0L) / 1024.0 / dtS
            txKBps = (tx - prevTx).coerceAtLeast(0L) / 1024.0 / dtS
        } else {
            rxKBps = 0.0; txKBps = 0.0
        }
        // The baseline advances only on valid readings, so after a failed read the next call still
        // diffs against the last good sample.
        if (rx >= 0 && tx >= 0) {
            prevTrafficTimeMs = nowMs; prevRxBytes = rx; prevTxBytes = tx
        }
        return JSONObject().apply {
            // Rates keep one decimal by scaling by 10, rounding and dividing.
            put("rxKBps", (rxKBps * 10).roundToInt() / 10.0)
            put("txKBps", (txKBps * 10).roundToInt() / 10.0)
            // 累计流量（MB）；不可读时为 0
            put("totalRxMB", if (rx >= 0) (rx / (1024.0 * 1024) * 10).roundToInt() / 10.0 else 0.0)
            put("totalTxMB", if (tx >= 0) (tx / (1024.0 * 1024) * 10).roundToInt() / 10.0 else 0.0)
        }
    }

    /**
     * 屏幕参数：
     *  - 分辨率(物理像素) + density/densityDpi/xdpi/ydpi → PPI 像素密度
     *  - context.display(API 30+) / defaultDisplay 的 getRealMetrics 取物理屏幕尺寸 → 屏幕 inch + 长宽比
     *  - Display 当前刷新率 refreshRate + supportedModes → 刷新率能力
     *  - supportedHdrTypes → HDR 能力(杜比视界/HDR10/10+/HLG)
     *  - 亮度 Settings.System screen_brightness + screen_brightness_mode(自动/手动)
     *  - 超时 Settings.System screen_off_timeout (ms)
     * 不可读的设置项给 -1。
     */
    private fun readDisplaySummary(context: Context): Triple<String, Int, JSONObject> {
        // Returns a "W×H" physical-size string, the rounded refresh rate and a JSON object of
        // details.
        val dm = context.resources.displayMetrics
        // API 30+ 优先 context.display,否则 defaultDisplay;物理像素尺寸取 getRealMetrics
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display? = if (Build.VERSION.SDK_INT >= 30) {
            try { context.display } catch (e: Exception) { @Suppress("DEPRECATION") wm.defaultDisplay }
        } else @Suppress("DEPRECATION") wm.defaultDisplay
        // getRealMetrics reports the full physical size. If display is null the metrics stay zero,
        // and the app-window metrics from resources are used instead.
        val real = DisplayMetrics().also { display?.getRealMetrics(it) }
        val physW = if (real.widthPixels > 0) real.widthPixels else dm.widthPixels
        val physH = if (real.heightPixels > 0) real.heightPixels else dm.heightPixels

        // PPI:对角线像素 ÷ 真实物理对角线英寸。真实物理尺寸 = 像素 ÷ xdpi(横)/ydpi(竖)
        val xdpi = real.xdpi.takeIf { it > 40f } ?: dm.densityDpi.toFloat()
        // Density readings of 40 or less on either axis are replaced by densityDpi.
        val ydpi = real.ydpi.takeIf { it > 40f } ?: dm.densityDpi.toFloat()
        val physInchW = (physW.toFloat() / xdpi).toDouble()
        val physInchH = (physH.toFloat() / ydpi).toDouble()
        // Example: 1080×2400 at 400 dpi on both axes is 2.7 × 6.0 in, a diagonal of about 6.58 in.
        // The pixel diagonal of about 2631.8 divided by 6.58 gives a ppi of about 400.
        val diagInch = kotlin.math.hypot(physInchW, physInchH)
        // The diagonal is floored at 0.1 in to avoid dividing by zero when no size is known.
        val ppi = kotlin.math.hypot(physW.toDouble(), physH.toDouble()) / diagInch.coerceAtLeast(0.1)

        // 长宽比:较长边/较短边,折算为 x:9
        val longS = maxOf(physW, physH); val shortS = (minOf(physW, physH)).coerceAtLeast(1)
        // The ratio is the long side over the short side, scaled so the short side is 9:
        // 2400/1080*9 = 20.0, giving "20.0:9". Locale.US keeps a dot as the decimal separator.
        val ratio = String.format(Locale.US, "%.1f:9", longS.toDouble() / shortS * 9.0) // 21:9 / 19.5:9 等

        // A missing display assumes 60 Hz, and rates under 30 are raised to 30.
        val refreshHz = (display?.refreshRate ?: 60f).roundToInt().coerceAtLeast(30)
        // supportedModes → 刷新率集合
        val supportedHz = sortedSetOf<Int>()
        val modeStrs = org.json.JSONArray()
        // Modes with the same rounded rate collapse into one entry in the sorted set, while
        // modeStrs keeps every resolution-and-rate mode.
        display?.supportedModes?.forEach { mode ->
            val hz = mode.refreshRate.roundToInt()
            supportedHz.add(hz)
            modeStrs.put("${mode.physicalWidth}×${mode.physicalHeight} @${hz}Hz")
        }
        // HDR 能力
        val hdrCaps = display?.hdrCapabilities
        val hdrTypes = org.json.JSONArray()
        val hdrNames = ArrayList<String>()
        // HDR type constants not listed below are dropped.
        hdrCaps?.supportedHdrTypes?.forEach { t ->
            val name = when (t) {
                android.view.Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION -> "Dolby Vision"
                android.view.Display.HdrCapabilities.HDR_TYPE_HDR10 -> "HDR10"
                android.view.Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS -> "HDR10+"
                android.view.Display.HdrCapabilities.HDR_TYPE_HLG -> "HLG"
                else -> null
            }
            if (name != null) hdrNames.add(name)
        }
        hdrNames.forEach { hdrTypes.put(it) }
        val hdrMaxNits = hdrCaps?.desiredMaxLuminance ?: 0f   // HDR 最大亮度(尼特)
        val hdrAvgNits = hdrCaps?.desiredMaxAverageLuminance ?: 0f
        val wideGamut = if (Build.VERSION.SDK_INT >= 26) display?.isWideColorGamut == true else false
        // 亮度 + 模式(自动/手动)，只读 Settings，不可读给 -1
        val brightness = try { Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, -1) } catch (e: Exception) { -1 }
        val brightMode = try { Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1) } catch (e: Exception) { -1 }
        // 亮度模式三值:MODE==1 自动亮度、MODE==0 手动亮度、其它 未知
        val brightModeStr = when (brightMode) {
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL -> "手动亮度"
            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC -> "自动亮度"
            else -> "未知"
        }
        // 超时
        val timeout = try { Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, -1) } catch (e: Exception) { -1 }

        val info = JSONObject().apply {
            put("physWidth", physW); put("physHeight", physH)
            // Logical size in dp is physical pixels divided by density, e.g. 1080 / 2.75 ≈ 393.
            put("logicalWidth", (physW / dm.density).roundToInt())
            put("logicalHeight", (physH / dm.density).roundToInt())
            put("density", (dm.density * 100).roundToInt() / 100.0)
            put("densityDpi", dm.densityDpi)
            put("xdpi", xdpi.roundToInt()); put("ydpi", ydpi.roundToInt())
            put("ppi", ppi.roundToInt())
            put("sizeInches", (diagInch * 100).roundToInt() / 100.0)
            put("aspectRatio", ratio)
            put("refreshHz", refreshHz)
            put("supportedHz", org.json.JSONArray(supportedHz.toList()))
            put("supportedModes", modeStrs)
            put("hdrTypes", hdrTypes)
            // Luminance of 1 nit or less is reported as 0.
            put("hdrMaxNits", if (hdrMaxNits > 1f) hdrMaxNits.roundToInt() else 0)
            put("hdrAvgNits", if (hdrAvgNits > 1f) hdrAvgNits.roundToInt() else 0)
            put("wideColorGamut", wideGamut)
            put("brightnessRaw", brightness)
            put("brightnessMode", brightModeStr)
            // The timeout in ms becomes whole seconds by truncation, so 30000 gives 30.
            // Non-positive or unread values stay -1.
            put("timeoutSec", if (timeout > 0) timeout / 1000 else -1)
        }
        // The summary string uses the same physical size as the JSON fields.
        return Triple("${physW}×${physH}", refreshHz, info)
    }
}
