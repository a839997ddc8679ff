/*
 * Collects a one-shot snapshot of the device's hardware, software and runtime state and serializes
 * it as a single JSON string. The entry point first calls every section reader. It then derives
 * its own figures from the results: CPU frequency aggregates, ISA feature labels and sleep
 * statistics. Finally it assembles the root object section by section. The parsed CPU info feeds
 * both the per-core details and the ISA list, and the core list feeds the topology strings and the
 * frequency figures. Values a device lacks become empty strings or JSON null, and the cached
 * device info fills in empty topology and model strings.
 */
package com.obmedor.benchmark.full.lite

import android.content.Context
import android.os.Build
import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

object DeviceHardwareReader {

    /**
     * Result of CPU info parsing: coreArchMap maps an integer key to three strings, features holds
     * the flag words matched against the ISA table below, and hardwareLine holds one text line.
     */
    private data class CpuInfoParsed(
        val coreArchMap: Map<Int, Triple<String, String, String>>,
        val features: List<String>,
        val hardwareLine: String
    )

    /**
     * Readers run eagerly before any JSON is built. Only cpuInfo, then cores, then the topology
     * strings depend on one another, so those three must keep their order.
     */
    fun readFullDiagnosticsJson(context: Context, cachedInfo: AndroidDeviceInfo): String {
        val memory        = readDetailedMemory(context)
        /**
         * Only the third element of the display triple goes into the report; the other two are
         * discarded.
         */
        val display       = readDisplaySummary(context).third
        val battery       = readBatteryInfo(context)
        val storage       = readStorageInfo()
        val thermalZones  = readThermalZones()
        val sensors       = readSensorSummary(context)
        val cpuInfo       = parseProcCpuInfo()
        val cores         = readDetailedCores(cachedInfo.cores, cpuInfo)
        val (topology, coreModels) = buildTopologyStrings(cores)
        val cameras       = readCameraSummary(context)
        val graphics      = readGraphicsAndCodecs(context)
        val connectivity  = readConnectivityInfo(context)
        val usageOnce     = readCpuUsagePct()
        val caches        = readCpuCaches()
        val rt            = Runtime.getRuntime()

        // ── CPU: частоты ядер ──────────────────────────────────────────────
        val liveCoreArr = JSONArray(); var sumCurMhz=0; var liveN=0; var maxMhzGlobal=0
        /**
         * Max frequencies are summed independently of current ones, so a core with curMhz but a
         * null maxMhz still raises sumCurMhz, which is why the load percentage is clamped.
         */
        var sumMaxPossibleMhz=0
        cores.forEach { c ->
            if (c.curMhz != null && c.curMhz > 0) { sumCurMhz += c.curMhz; liveN++; if (c.curMhz > maxMhzGlobal) maxMhzGlobal = c.curMhz }
            if (c.maxMhz != null && c.maxMhz > 0) sumMaxPossibleMhz += c.maxMhz
            // Missing frequencies are written as JSONObject.NULL so every per-core object keeps
            // the same keys.
            liveCoreArr.put(JSONObject().apply { put("core",c.index); put("arch",c.archName); put("part",c.part); put("imp",c.implementer); put("curMHz",c.curMhz?:JSONObject.NULL); put("maxMHz",c.maxMhz?:JSONObject.NULL); put("minMHz",c.minMhz?:JSONObject.NULL); put("gov",c.governor); put("online",c.online) })
        }
        /**
         * Integer division truncates: cores at 1800 and 2401 MHz give 4201 / 2 = 2100. Frequency
         * load is the current sum over the max sum, e.g. 4200 of 6000 gives 70, null when either
         * sum is zero.
         */
        val avgLiveMhz = if (liveN > 0) sumCurMhz / liveN else 0
        // Нагрузка частоты: доля суммы текущих частот ядер от суммы их maxMhz, 0..100.
        val freqLoadPct = if (sumCurMhz > 0 && sumMaxPossibleMhz > 0)
            (sumCurMhz * 100.0 / sumMaxPossibleMhz).roundToInt().coerceIn(0, 100)
        else null

        // ── CPU: ISA-фичи ──────────────────────────────────────────────────
        val isaMap = listOf(
            "asimd"  to "NEON/ASIMD",  "neon"   to "NEON",        "aes"    to "AES",
            "pmull"  to "PMULL",       "sha1"   to "SHA1",        "sha2"   to "SHA2",
            "sha3"   to "SHA3",        "crc32"  to "CRC32",       "atomics" to "LSE/Atomics",
            "fphp"   to "FP16",        "asimdhp" to "SIMD-FP16",  "asimddp" to "DotProd",
            "i8mm"   to "I8MM",        "bf16"   to "BF16",        "sve"    to "SVE",
            "sve2"   to "SVE2",        "sme"    to "SME",         "rng"    to "RNG",
            "bti"    to "BTI",         "mte"    to "MTE"
        )
        /**
         * Flags are lowercased into a set so matching ignores case and duplicates. Output order
         * follows isaMap, not the flag order, and flags absent from the table are dropped.
         */
        val procFeats = cpuInfo.features.map { it.lowercase() }.toSet()
        val isaArr = JSONArray(); isaMap.forEach { (k,l) -> if (procFeats.contains(k)) isaArr.put(l) }

        // ── Часы (в секундах) ──────────────────────────────────────────────
        val bootSec  = SystemClock.elapsedRealtime() / 1000L
        /**
         * elapsedRealtime counts deep sleep while uptimeMillis does not, so their difference is
         * time spent asleep; e.g. 10000 s since boot and 6000 s awake give 4000 s, 40 %.
         */
        val awakeSec = SystemClock.uptimeMillis() / 1000L
        /**
         * The two clocks are read and truncated separately, so the difference is clamped to never
         * go negative.
         */
        val sleepSec = (bootSec - awakeSec).coerceAtLeast(0L)
        /**
         * Guards the division when less than one second has passed since boot.
         */
        val sleepPct = if (bootSec > 0L) ((sleepSec * 100.0) / bootSec).roundToInt() else 0

        val root = JSONObject()
        root.put("timestampMs", System.currentTimeMillis())

        // ── summary ────────────────────────────────────────────────────────
        root.put("summary", JSONObject().apply {
            put("device",        cachedInfo.combinedName)
            put("model",         cachedInfo.model)
            put("modelSource",   cachedInfo.modelSource)
            put("soc",           cachedInfo.soc)
            put("rawSoc",        cachedInfo.rawSoc)
            // SOC_MANUFACTURER exists only from API 31; older releases report an empty string.
            put("socManufacturer", if (Build.VERSION.SDK_INT >= 31) Build.SOC_MANUFACTURER else "")
            put("cores",         cachedInfo.cores)
            // Falls back to the cached topology and model strings when the ones built from the
            // live cores come out empty.
            put("cpuTopology",   topology.ifEmpty { cachedInfo.cpuTopology })
            put("coreModels",    coreModels.ifEmpty { cachedInfo.coreModelsSummary })
            put("romName",       cachedInfo.romName)
            put("androidVer",    cachedInfo.androidVer)
        })

        // ── battery ────────────────────────────────────────────────────────
        root.put("battery", battery)

        // ── thermalZones ───────────────────────────────────────────────────
        root.put("thermalZones", thermalZones)

        // ── CPU ────────────────────────────────────────────────────────────
        root.put("cpu", JSONObject().apply {
            put("cores",        cachedInfo.cores)
            // Reports processors available to the runtime now, which can differ from the cached
            // core count.
            put("onlineCores",  Runtime.getRuntime().availableProcessors())
            put("usagePct",     usageOnce ?: JSONObject.NULL)
            put("freqLoadPct",  freqLoadPct ?: JSONObject.NULL)
            put("avgLiveMHz",   avgLiveMhz)
            put("peakLiveMHz",  maxMhzGlobal)
            put("topology",     topology.ifEmpty { cachedInfo.cpuTopology })
            put("coreModels",   coreModels.ifEmpty { cachedInfo.coreModelsSummary })
            put("abis",         JSONArray(Build.SUPPORTED_ABIS.toList()))
            put("is64Bit",      Build.SUPPORTED_64_BIT_ABIS.isNotEmpty())
            put("isaFeatures",  isaArr)
            put("caches",       caches)
            // Tries the cpu0 cpufreq path first and uses the policy0 path only when the first
            // yields an empty string.
            put("scalingDriver",readTextTrim("/sys/devices/system/cpu/cpu0/cpufreq/scaling_driver").ifEmpty { readTextTrim("/sys/devices/system/cpu/cpufreq/policy0/scaling_driver") })
            // Keeps the first three whitespace-separated fields: "0.52 0.61 0.70 1/900 1234"
            // becomes "0.52 / 0.61 / 0.70"; an empty read yields an empty string.
            put("loadAvg",      readTextTrim("/proc/loadavg")
                .split(Regex("\\s+")).take(3).joinToString(" / "))
            put("arch",         System.getProperty("os.arch") ?: "")
            put("hardware",     Build.HARDWARE ?: "")
            put("board",        Build.BOARD ?: "")
            put("platform",     getSysProp("ro.board.platform"))
            put("kernel",       System.getProperty("os.version") ?: "")
            put("perCoreFreqs", liveCoreArr)
        })

        // ── graphics ───────────────────────────────────────────────────────
        root.put("graphics",   graphics)
        /**
         * Unlike the other sections, live GPU metrics are read here during assembly rather than up
         * front.
         */
        root.put("gpuLive",    readLiveGpuMetrics())

        // ── memory ─────────────────────────────────────────────────────────
        root.put("memory", memory)

        // ── storage ────────────────────────────────────────────────────────
        root.put("storage", storage)

        // ── display / cameras / connectivity ──────────────────────────────
        root.put("display",      display)
        root.put("cameras",      cameras)
        root.put("connectivity", connectivity)

        // ── build / boot flags ─────────────────────────────────────────────
        root.put("build", JSONObject().apply {
            put("brand",           Build.BRAND ?: "")
            put("manufacturer",    Build.MANUFACTURER ?: "")
            put("model",           Build.MODEL ?: "")
            put("marketName",      cachedInfo.model)
            put("modelSource",     cachedInfo.modelSource)
            put("device",          Build.DEVICE ?: "")
            put("product",         Build.PRODUCT ?: "")
            put("board",           Build.BOARD ?: "")
            put("hardware",        Build.HARDWARE ?: "")
            put("sku",             if (Build.VERSION.SDK_INT >= 31) Build.SKU else "")
            put("odmSku",          if (Build.VERSION.SDK_INT >= 31) Build.ODM_SKU else "")
            // Any exception from the radio query is turned into an empty string so this section is
            // still written.
            put("radio",           try { Build.getRadioVersion() ?: "" } catch (_: Exception) { "" })
            put("androidRelease",  Build.VERSION.RELEASE ?: "")
            put("androidCodename", Build.VERSION.CODENAME ?: "")
            put("sdkInt",          Build.VERSION.SDK_INT)
            put("securityPatch",   Build.VERSION.SECURITY_PATCH ?: "")
            put("romName",         cachedInfo.romName)
            put("buildId",         Build.ID ?: "")
            put("buildType",       Build.TYPE ?: "")
            put("buildTags",       Build.TAGS ?: "")
            // Formatted in the default time zone with US locale digits; a formatting failure
            // leaves an empty string.
            put("buildTime",       try { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(Build.TIME)) } catch (_: Exception) { "" })
            put("displayId",       Build.DISPLAY ?: "")
            put("bootloader",      Build.BOOTLOADER ?: "")
            put("fingerprint",     Build.FINGERPRINT ?: "")
            // These four clock values reuse the figures computed above, so they stay consistent
            // with each other.
            put("uptimeSec",       bootSec)
            put("awakeSec",        awakeSec)
            put("deepSleepSec",    sleepSec)
            put("deepSleepPct",    sleepPct)
            put("treble",               getSysProp("ro.treble.enabled"))
            put("dynamicPartitions",    getSysProp("ro.boot.dynamic_partitions"))
            put("abUpdate",             getSysProp("ro.build.ab_update"))
            put("slotSuffix",           getSysProp("ro.boot.slot_suffix"))
            put("vndk",                 getSysProp("ro.vndk.version"))
            put("verifiedBoot",         getSysProp("ro.boot.verifiedbootstate"))
            put("flashLocked",          getSysProp("ro.boot.flash.locked"))
            put("cryptoState",          getSysProp("ro.crypto.state"))
            put("vmVersion",            System.getProperty("java.vm.version") ?: "")
            // Bytes to MiB with rounding: 268435456 bytes become 256.
            put("heapMaxMB",            (rt.maxMemory() / 1_048_576.0).roundToInt())
            // Used heap is allocated minus free within the current heap size, not relative to
            // heapMaxMB.
            put("heapUsedMB",           ((rt.totalMemory() - rt.freeMemory()) / 1_048_576.0).roundToInt())
            put("locale",               Locale.getDefault().toString())
            put("timezone",             TimeZone.getDefault().id)
        })

        // ── sensors ────────────────────────────────────────────────────────
        root.put("sensors", sensors)

        /**
         * Compact JSON with no indentation; key order within each object is not guaranteed by
         * JSONObject.
         */
        return root.toString()
    }

}
