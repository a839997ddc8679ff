/*
 * Collects hardware facts from sysfs files and Android build properties for a device report.
 * readLiveGpuMetrics tries Adreno KGSL nodes first, then vendor load counters, then generic
 * devfreq directories, and returns a JSONObject. readQuickPeakCpuMhz takes the highest current
 * core frequency. read combines the model, CPU, SoC, memory, ABI, OS, ROM and display helpers into
 * one AndroidDeviceInfo, and parseProcCpuInfo runs before readDetailedCores and getRawSoc because
 * both use its result.
 */
package com.obmedor.benchmark.full.lite

import android.content.Context
import android.os.Build
import java.io.File
import kotlin.math.roundToInt
import org.json.JSONObject

/*
 * This part of the DeviceHardwareReader object reads live GPU metrics from sysfs, reads the
 * peak CPU frequency, and assembles the Android device info.
 * Members used here but declared in other parts:
 *   private fun readTextTrim(path: String): String
 *   fun getExactCpuCores(): Int
 *   fun getDeviceModelWithSource(context: Context): Pair<String, String>
 *   private fun parseProcCpuInfo(): CpuInfoParsed
 *   private fun readDetailedCores(cores: Int, parsed: CpuInfoParsed): List<CoreInfo>
 *   private fun buildTopologyStrings(coreList: List<CoreInfo>): Pair<String, String>
 *   private fun getRawSoc(cpuInfoHw: String): String
 *   private fun resolveFriendlySoc(raw: String): String
 *   private fun readRomName(): String
 *   private fun readMemoryInfo(context: Context): Pair<Long, Long>
 *   private fun readDisplaySummary(context: Context): Triple<String, Int, JSONObject>
 *   private fun readLiveGpuMetricsParseFreqMhz(s: String): Int?
 */
object DeviceHardwareReader {

    /**
     * Each metric is filled on its own, so load may be found without frequency or the reverse, and
     * an unreadable file leaves its field null or empty.
     */
    fun readLiveGpuMetrics(): JSONObject {
        var freq: Int? = null
        var min: Int? = null
        var max: Int? = null
        var load: Int? = null
        var gov = ""
        var source = ""

        // cur_freq is tried only when gpuclk gives nothing parseable, and a non-null freq here
        // skips the generic devfreq scan below.
        freq = readLiveGpuMetricsParseFreqMhz(readTextTrim("/sys/class/kgsl/kgsl-3d0/gpuclk")) ?: readLiveGpuMetricsParseFreqMhz(readTextTrim("/sys/class/kgsl/kgsl-3d0/devfreq/cur_freq"))
        if (freq != null) {
            max = readLiveGpuMetricsParseFreqMhz(readTextTrim("/sys/class/kgsl/kgsl-3d0/max_gpuclk")) ?: readLiveGpuMetricsParseFreqMhz(readTextTrim("/sys/class/kgsl/kgsl-3d0/devfreq/max_freq"))
            min = readLiveGpuMetricsParseFreqMhz(readTextTrim("/sys/class/kgsl/kgsl-3d0/devfreq/min_freq"))
            gov = readTextTrim("/sys/class/kgsl/kgsl-3d0/devfreq/governor")
            source = "Adreno KGSL"
        }

        // Stripping the percent sign lets "37 %" parse as 37.
        val busy = readTextTrim("/sys/class/kgsl/kgsl-3d0/gpu_busy_percentage").replace("%", "").trim().toIntOrNull()
        if (busy != null) load = busy.coerceIn(0, 100)

        if (load == null) {
            val parts = readTextTrim("/sys/class/kgsl/kgsl-3d0/gpubusy").split(Regex("\\s+")).mapNotNull { it.toLongOrNull() }
            // gpubusy holds busy and total counts, so "300 1200" gives 300 * 100.0 / 1200 = 25,
            // and a zero total is skipped to avoid dividing by zero.
            if (parts.size >= 2 && parts[1] > 0) load = (parts[0] * 100.0 / parts[1]).roundToInt().coerceIn(0, 100)
        }

        if (load == null) {
            val mtk = readTextTrim("/sys/module/ged/parameters/gpu_loading").toIntOrNull()
            // Mali utilization is read only when the GED value is missing, and an out-of-range
            // value is dropped rather than clamped.
            val mali = if (mtk == null) readTextTrim("/sys/class/misc/mali0/device/utilization").toIntOrNull() else null
            val finalLoad = mtk ?: mali
            if (finalLoad != null && finalLoad in 0..100) load = finalLoad
        }

        if (freq == null) {
            val fallbackDirs = try { File("/sys/class/devfreq").listFiles { f -> f.isDirectory && (f.name.lowercase().contains("gpu") || f.name.lowercase().contains("kgsl") || f.name.lowercase().contains("mali") || f.name.lowercase().contains("pvr") || f.name.lowercase().contains("bimgpu")) } } catch (_: Exception) { null }
            // The first directory in listing order whose cur_freq parses wins; return@forEach
            // skips later entries without leaving the function.
            try { fallbackDirs?.forEach { dir -> if (freq != null) return@forEach; val cf = readLiveGpuMetricsParseFreqMhz(readTextTrim("${dir.absolutePath}/cur_freq")); if (cf != null) { freq = cf; max = readLiveGpuMetricsParseFreqMhz(readTextTrim("${dir.absolutePath}/max_freq")); min = readLiveGpuMetricsParseFreqMhz(readTextTrim("${dir.absolutePath}/min_freq")); gov = readTextTrim("${dir.absolutePath}/governor"); source = "devfreq:${dir.name}" } } } catch (_: Exception) {}
        }

        // Missing numbers become JSONObject.NULL, so each key is always present.
        return JSONObject().apply { put("curMHz", freq ?: JSONObject.NULL); put("maxMHz", max ?: JSONObject.NULL); put("minMHz", min ?: JSONObject.NULL); put("loadPct", load ?: JSONObject.NULL); put("gov", gov); put("source", source) }
    }

    fun readQuickPeakCpuMhz(cores: Int): Int {
        var peakMHz = 0
        // The cap of 32 bounds the file reads even if a larger core count is passed in.
        val searchLimit = cores.coerceAtMost(32)
        for (cpuId in 0 until searchLimit) {
            // Both files hold kHz, so 1800000 becomes 1800 MHz by integer division, and zero or
            // unparseable values are ignored.
            val liveStr = readTextTrim("/sys/devices/system/cpu/cpu$cpuId/cpufreq/scaling_cur_freq").ifEmpty { readTextTrim("/sys/devices/system/cpu/cpu$cpuId/cpufreq/cpuinfo_cur_freq") }
            val liveFreq = liveStr.toIntOrNull()
            if (liveFreq != null && liveFreq > 0) { val mhz = liveFreq / 1000; if (mhz > peakMHz) peakMHz = mhz }
        }
        // A result of 0 here means no core reported a live frequency anywhere.
        if (peakMHz == 0) {
            try {
                File("/sys/devices/system/cpu/cpufreq").listFiles { f -> f.isDirectory && f.name.startsWith("policy") }?.forEach { policyDir ->
                    val liveFreq = readTextTrim("${policyDir.absolutePath}/scaling_cur_freq").toIntOrNull()
                    if (liveFreq != null && liveFreq > 0) { val mhz = liveFreq / 1000; if (mhz > peakMHz) peakMHz = mhz }
                }
            } catch (_: Exception) {}
        }
        return peakMHz
    }

    fun read(context: Context): AndroidDeviceInfo {
        val (deviceModel, deviceMarketingSource) = getDeviceModelWithSource(context)
        val cleanModelName = deviceModel.take(48)
        
        val cores = getExactCpuCores()
        val parsed = parseProcCpuInfo()
        val coreList = readDetailedCores(cores, parsed)
        val (processor, cpuTopology) = buildTopologyStrings(coreList)
        val cpuBlockString = processor

        val socRaw = getRawSoc(parsed.hardwareLine)
        val socClean = resolveFriendlySoc(socRaw)

        // The SoC is appended only if the model lacks it, ignoring case, so "Phone X" with "Chip
        // 8" gives "Phone X - Chip 8".
        val headlineModel = buildString { append(cleanModelName); if (socClean.isNotEmpty() && !cleanModelName.contains(socClean, ignoreCase = true)) append(" - $socClean") }.take(80)
        val memInfo = readMemoryInfo(context)
        // Rounds binary gigabytes to one decimal: 8000000000 gives 7.4506, times 10 is 74.506,
        // rounded to 75, then 7.5.
        val ramGb = (memInfo.first.toDouble() / 1024.0 / 1024.0 / 1024.0 * 10.0).roundToInt() / 10.0
        // The default applies only when the ABI array is empty.
        val arch = Build.SUPPORTED_ABIS.firstOrNull() ?: "arm64-v8a"
        val androidVer = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
        val romStr = readRomName()
        val (resolution, refreshRate) = readDisplaySummary(context)

        return AndroidDeviceInfo(cleanModelName, deviceMarketingSource, socClean, socRaw, headlineModel, cores, cpuBlockString, cpuTopology, ramGb, arch, androidVer, romStr, resolution, refreshRate)
    }
}
