/*
 * Builds device identity and CPU core counts from system properties, the three Settings tables,
 * sysfs files and Build fields, and turns every failed lookup into an empty string. getSysProp
 * reaches SystemProperties by reflection, while getSetting and readTextTrim wrap content-resolver
 * and file reads. parseCpuList feeds getExactCpuCores. getDeviceModelWithSource walks an ordered
 * chain of candidate sources and filters each one through isHardwareCode. Accepted names are
 * normalized with ensureBrandPrefix, and the first accepted one is returned.
 */
package com.obmedor.benchmark.full.lite

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.io.File
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt
import android.app.ActivityManager
import android.net.TrafficStats
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import android.util.SizeF
import java.util.UUID
import kotlin.math.hypot
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaCodecList
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object DeviceHardwareReader {

    @Volatile
    private var cachedCamerasJson: JSONArray? = null
    @Volatile
    private var cachedCpuCachesJson: JSONArray? = null
    @Volatile
    private var cachedDesignCapacityMah: Int? = null
    @Volatile
    private var cachedGraphicsStaticJson: JSONObject? = null
    @Volatile
    private var cachedSensorCatalogJson: JSONArray? = null
    @Volatile
    private var designCapChecked = false
    private var prevTrafficTimeMs = 0L
    @Volatile
    private var sysfsBatScanned = false
    @Volatile
    private var sysfsCurrPath: String? = null
    @Volatile
    private var sysfsTempPath: String? = null
    @Volatile
    private var sysfsVoltPath: String? = null
    private var prevCpuTotal = -1L
    private var prevCpuIdle = -1L
    private var prevRxBytes = -1L
    private var prevTxBytes = -1L

    /**
     * Calls SystemProperties.get(key, "") through reflection, since that class is not public SDK
     * API. Any exception returns "". Values of "unknown" or "null", in any letter case, also
     * become "", so callers treat them as missing.
     */
    private fun getSysProp(key: String): String {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val m = c.getMethod("get", String::class.java, String::class.java)
            val v = m.invoke(null, key, "") as? String
            val t = v?.trim() ?: ""
            if (t.equals("unknown", true) || t.equals("null", true)) "" else t
        } catch (_: Exception) {
            ""
        }
    }
    /**
     * An unrecognized table name gives null and therefore "". Trimming and "unknown"/"null"
     * folding match getSysProp, so results from both feed accept the same way.
     */
    private fun getSetting(context: Context, table: String, key: String): String {
        return try {
            val resolver = context.contentResolver
            val v = when (table) {
                "global" -> Settings.Global.getString(resolver, key)
                "system" -> Settings.System.getString(resolver, key)
                "secure" -> Settings.Secure.getString(resolver, key)
                else -> null
            }
            val t = v?.trim() ?: ""
            if (t.equals("unknown", true) || t.equals("null", true)) "" else t
        } catch (_: Exception) {
            ""
        }
    }
    /**
     * Returns "" for a missing file, an unreadable file or a read error, so callers cannot tell an
     * empty file from an absent one.
     */
    private fun readTextTrim(path: String): String {
        return try {
            val f = File(path)
            if (!f.canRead()) "" else f.readText().trim()
        } catch (_: Exception) {
            ""
        }
    }

    // Parses kernel CPU lists such as "0-3,5,7-8".
    private fun parseCpuList(raw: String): List<Int> {
        if (raw.isBlank()) return emptyList()
        val out = ArrayList<Int>()
        raw.split(',').forEach { part ->
            val p = part.trim()
            if (p.isEmpty()) return@forEach
            val range = p.split('-')
            // An entry with two or more dashes splits into three or more pieces and matches
            // neither branch, so it is skipped.
            when (range.size) {
                1 -> {
                    range[0].trim().toIntOrNull()?.let { out.add(it) }
                }
                2 -> {
                    val a = range[0].trim().toIntOrNull()
                    val b = range[1].trim().toIntOrNull()
                    // A range is dropped whole if an end is not numeric, if it is reversed, or if
                    // it spans 512 or more CPUs. For example, "0-3,5" gives [0,1,2,3,5].
                    if (a != null && b != null && b >= a && b - a < 512) {
                        for (c in a..b) out.add(c)
                    }
                }
            }
        }
        // Duplicates are kept, so "0,0" yields a list of size 2.
        return out
    }
    /**
     * Returns the largest of the JVM processor count and the sizes of the possible and present
     * lists, clamped to 1..256. Example: the JVM reports 6, possible is "0-7" (8) and present is
     * "0-7" (8), so the result is 8. If both files are unreadable, they count 0 and the JVM value
     * wins.
     */
    fun getExactCpuCores(): Int {
        val jvm = Runtime.getRuntime().availableProcessors()
        val possible = parseCpuList(readTextTrim("/sys/devices/system/cpu/possible")).size
        val present = parseCpuList(readTextTrim("/sys/devices/system/cpu/present")).size

        val best = maxOf(jvm, possible, present)
        return best.coerceIn(1, 256)
    }

    // True for blank names and raw model codes (e.g. PD2xxx, SM-xxxx, CPHxxxx) rather than marketing names.
    private fun isHardwareCode(s: String): Boolean {
        val t = s.trim()
        // A blank name counts as a code, so callers reject empty names with the same check.
        if (t.isEmpty()) return true
        val pats = listOf(
            Regex("^PD\\d{3,5}[A-Z0-9_]*$", RegexOption.IGNORE_CASE),
            Regex("^V\\d{4}[A-Z]{0,2}$", RegexOption.IGNORE_CASE),
            Regex("^I\\d{4}$", RegexOption.IGNORE_CASE),
            Regex("^SM-[A-Z]\\d{3,4}[A-Z0-9/]*$", RegexOption.IGNORE_CASE),
            Regex("^2\\d{4}[A-Z0-9]{4,7}$"),
            Regex("^M\\d{4}[A-Z0-9]{3,6}$"),
            Regex("^(?:CPH|RMX|PG[A-Z]|PH[A-Z]|PJ[A-Z]|PK[A-Z]|PL[A-Z])\\d{3,4}[A-Z]?$", RegexOption.IGNORE_CASE),
            Regex("^[A-Z]{3}-[A-Z]{2}\\d{2}[A-Z]?$"),
            Regex("^XT\\d{4}-\\d+$", RegexOption.IGNORE_CASE),
            Regex("^NX\\d{3}[A-Z]$", RegexOption.IGNORE_CASE)
        )
        // Patterns built without IGNORE_CASE match only upper-case letters, so lower-case forms of
        // those codes count as real names.
        return pats.any { it.matches(t) }
    }

    // Prepends the brand unless the name already contains it or starts with a known brand/series.
    private fun ensureBrandPrefix(name: String, brandRaw: String): String {
        val n = name.trim()
        val brand = brandRaw.trim()
        if (n.isEmpty() || brand.isEmpty()) return n
        val nl = n.lowercase(Locale.ROOT)
        val bl = brand.lowercase(Locale.ROOT)
        // A case-insensitive match of the brand anywhere in the name leaves it unchanged. For
        // example, brand "Acme" with name "new acme 5" is returned as is.
        if (nl.startsWith(bl) || nl.contains(bl)) return n
        val known = listOf(
            "redmi", "poco", "iqoo", "oneplus", "一加", "realme", "真我",
            "oppo", "vivo", "xiaomi", "小米", "huawei", "华为", "honor", "荣耀",
            "galaxy", "samsung", "三星", "pixel", "moto", "motorola",
            "nubia", "努比亚", "redmagic", "红魔", "meizu", "魅族",
            "nothing", "sony", "xperia", "asus", "rog", "lenovo", "legion",
            "zte", "中兴"
        )
        // A name that starts with any listed brand or series word, Latin or Chinese, is returned
        // unchanged even when that word differs from the device's own brand.
        if (known.any { nl.startsWith(it) }) return n
        // A few lower-case brands map to fixed spellings. In the three-brand branch, one gets a
        // mixed-case spelling and the other two stay lower-case. Any other brand gets its first
        // letter title-cased, so brand "acme" with name "X1" gives "Acme X1".
        val display = when (bl) {
            "oneplus" -> "OnePlus"
            "xiaomi" -> "Xiaomi"
            "samsung" -> "Samsung"
            "honor" -> "HONOR"
            "huawei" -> "HUAWEI"
            "oppo" -> "OPPO"
            "vivo", "realme", "iqoo" -> if (bl == "iqoo") "iQOO" else bl
            else -> brand.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.US) else it.toString() }
        }
        return "$display $n"
    }

    // Returns the best marketing name found and the source it came from.
    fun getDeviceModelWithSource(context: Context): Pair<String, String> {
        val brand = Build.BRAND?.trim().orEmpty()
        val manufacturer = Build.MANUFACTURER?.trim().orEmpty()
        val model = Build.MODEL?.trim().orEmpty()
        // Brand and manufacturer are joined in lower case, so a match in either field selects a
        // vendor branch. More than one branch can apply, and they run in source order.
        val c = "$brand $manufacturer".lowercase(Locale.ROOT)

        // Rejects names that are empty or longer than 56 characters, and also hardware codes when
        // strictCodeCheck is set. Every call below uses the default true. Accepted names are
        // brand-prefixed, using the manufacturer when the brand is blank.
        fun accept(raw: String, source: String, strictCodeCheck: Boolean = true): Pair<String, String>? {
            val n = raw.trim()
            if (n.isEmpty() || n.length > 56) return null
            if (strictCodeCheck && isHardwareCode(n)) return null
            val normalized = ensureBrandPrefix(n, brand.ifEmpty { manufacturer })
            return Pair(normalized, source)
        }

        // vivo / iQOO
        if (c.contains("vivo") || c.contains("iqoo")) {
            // Settings are tried before properties. The return inside forEach is non-local, so the
            // first accepted value leaves getDeviceModelWithSource at once.
            listOf(
                Triple("global", "wifi_hotspot_default_name", "Settings.Global:wifi_hotspot_default_name"),
                Triple("system", "wifi_hotspot_default_name", "Settings.System:wifi_hotspot_default_name"),
                Triple("secure", "wifi_hotspot_default_name", "Settings.Secure:wifi_hotspot_default_name"),
                Triple("global", "vivo_device_name", "Settings.Global:vivo_device_name"),
                Triple("system", "vivo_device_name", "Settings.System:vivo_device_name"),
                Triple("global", "device_name", "Settings.Global:device_name"),
                Triple("secure", "bluetooth_name", "Settings.Secure:bluetooth_name")
            ).forEach { (table, key, src) ->
                accept(getSetting(context, table, key), src)?.let { return it }
            }

            listOf(
                "ro.vivo.market.name",
                "ro.vendor.vivo.market.name",
                "ro.product.vivo.market.name",
                "ro.vivo.product.marketing.name",
                "ro.vivo.default.name",
                "ro.vivo.product.release.name",
                "ro.product.marketname"
            ).forEach { key ->
                accept(getSysProp(key), "prop:$key")?.let { return it }
            }
        }

        // Samsung
        if (c.contains("samsung")) {
            // This branch reads only Settings keys. If none is accepted, control falls through to
            // the generic properties.
            listOf(
                Triple("global", "default_device_name", "Settings.Global:default_device_name"),
                Triple("system", "default_device_name", "Settings.System:default_device_name"),
                Triple("global", "device_name", "Settings.Global:device_name")
            ).forEach { (table, key, src) ->
                accept(getSetting(context, table, key), src)?.let { return it }
            }
        }

        // Huawei / Honor
        if (c.contains("huawei") || c.contains("honor")) {
            listOf(
                Triple("global", "unified_default_device_name", "Settings.Global:unified_default_device_name"),
                Triple("secure", "unified_default_device_name", "Settings.Secure:unified_default_device_name"),
                Triple("global", "unified_device_name", "Settings.Global:unified_device_name"),
                Triple("secure", "unified_device_name", "Settings.Secure:unified_device_name")
            ).forEach { (table, key, src) ->
                accept(getSetting(context, table, key), src)?.let { return it }
            }
            // Runs only after all four Settings keys above have failed.
            listOf("ro.config.marketing_name", "ro.product.marketname").forEach { key ->
                accept(getSysProp(key), "prop:$key")?.let { return it }
            }
        }

        // OPPO / OnePlus / realme
        if (c.contains("oppo") || c.contains("oneplus") || c.contains("realme")) {
            // This branch checks properties before the Settings device name, the reverse of the
            // earlier vendor branch.
            listOf(
                "ro.vendor.oplus.market.name",
                "ro.oplus.market.name",
                "ro.vendor.oplus.market.enname",
                "ro.oppo.market.name",
                "ro.product.marketname"
            ).forEach { key ->
                accept(getSysProp(key), "prop:$key")?.let { return it }
            }
            // Settings.Global device_name can be read here on any API level, unlike the
            // version-gated read below.
            accept(getSetting(context, "global", "device_name"), "Settings.Global:device_name")?.let { return it }
        }

        // Generic market-name properties
        listOf(
            "ro.product.marketname",
            "ro.product.odm.marketname",
            "ro.product.vendor.marketname",
            "ro.product.system.marketname",
            "ro.vendor.oplus.market.name",
            "ro.oplus.market.name",
            "ro.vendor.oplus.market.enname",
            "ro.config.marketing_name",
            "ro.odm.lenovo.series",
            "ro.vendor.product.display",
            "ro.product.display"
        ).forEach { key ->
            accept(getSysProp(key), "prop:$key")?.let { return it }
        }

        // Android 7.1+ Settings.Global.device_name
        if (Build.VERSION.SDK_INT >= 25) {
            // Settings.Global defines device_name from API 25 onward. Older devices skip this
            // source.
            accept(getSetting(context, "global", "device_name"), "Settings.Global:device_name")?.let { return it }
        }

        // Fall back to Build.MODEL / Build.BRAND
        if (model.isNotEmpty() && !isHardwareCode(model)) {
            val pref = ensureBrandPrefix(model, brand.ifEmpty { manufacturer })
            return Pair(pref, "Build.MODEL")
        }
        // Otherwise the code itself is used, or Build.DEVICE when the model is empty, or "Android"
        // when that is null. For example, model "PD2001" matches a code pattern, so brand "Acme"
        // gives "Acme PD2001".
        val finalName = if (model.isEmpty()) (Build.DEVICE ?: "Android") else model
        val pref = ensureBrandPrefix(finalName, brand.ifEmpty { manufacturer })
        // The "Build.BRAND+MODEL" label is used even when the name came from Build.DEVICE.
        return Pair(pref, "Build.BRAND+MODEL")
    }

    /*
     * Reads the kernel's CPU description text and turns it into per-core identification, a list of
     * feature flags and a CPU name. parseProcCpuInfo walks the text one line at a time. It gathers the
     * implementer and part values for the current processor block and passes them to decodeArmCore
     * when that block ends. Core entries are keyed by processor index in the order they were seen,
     * while the features and the name come from the first usable occurrence.
     */
    // Maps a /proc/cpuinfo "CPU implementer" / "CPU part" pair to a core name.
    private fun decodeArmCore(implHex: String, partHex: String): String {
        // Both codes are lowercased and trimmed, so "0xD03 " and "0xd03" reach the same branch.
        val impl = implHex.lowercase().trim()
        val part = partHex.lowercase().trim()
        // Without a part code nothing can be decoded, so an empty string is returned even when the
        // implementer is recognised.
        if (part.isEmpty()) return ""
        // An unlisted part under a listed implementer returns that implementer's label with the
        // raw part in parentheses. An unlisted implementer returns "impl:part", so implementer
        // 0x99 with part 0xd03 gives "0x99:0xd03". If the implementer is empty, only the part is
        // returned.
        return when (impl) {
            "0x41" -> when (part) {
                "0xd01" -> "Cortex-A32"
                "0xd02" -> "Cortex-A34"
                "0xd03" -> "Cortex-A53"
                "0xd04" -> "Cortex-A35"
                "0xd05" -> "Cortex-A55"
                "0xd07" -> "Cortex-A57"
                "0xd08" -> "Cortex-A72"
                "0xd09" -> "Cortex-A73"
                "0xd0a" -> "Cortex-A75"
                "0xd0b" -> "Cortex-A76"
                "0xd0c" -> "Neoverse N1"
                "0xd0d" -> "Cortex-A77"
                "0xd0e" -> "Cortex-A76AE"
                "0xd40" -> "Neoverse V1"
                "0xd41" -> "Cortex-A78"
                "0xd42" -> "Cortex-A78AE"
                "0xd44" -> "Cortex-X1"
                "0xd46" -> "Cortex-A510"
                "0xd47" -> "Cortex-A710"
                "0xd48" -> "Cortex-X2"
                "0xd49" -> "Neoverse N2"
                "0xd4b" -> "Cortex-A78C"
                "0xd4c" -> "Cortex-X1C"
                "0xd4d" -> "Cortex-A715"
                "0xd4e" -> "Cortex-X3"
                "0xd80" -> "Cortex-A520"
                "0xd81" -> "Cortex-A720"
                "0xd82" -> "Cortex-X4"
                "0xd87" -> "Cortex-A725"
                "0xd88" -> "Cortex-A520AE"
                "0xd89" -> "Cortex-A720AE"
                "0xd85" -> "Cortex-X925"
                "0xd8a" -> "ARM C1-Nano"
                "0xd8b" -> "ARM C1-Pro"
                "0xd8c" -> "ARM C1-Ultra"
                "0xd90" -> "ARM C1-Premium"
                else -> "ARM ($part)"
            }
            "0x51" -> when (part) {
                "0x201" -> "Qualcomm Kryo"
                "0x205" -> "Qualcomm Kryo"
                "0x211" -> "Qualcomm Kryo"
                "0x800" -> "Kryo 260/280 Gold (A73)"
                "0x801" -> "Kryo 260/280 Silver (A53)"
                "0x802" -> "Kryo 385 Gold (A75)"
                "0x803" -> "Kryo 385 Silver (A55)"
                "0x804" -> "Kryo 485 Gold (A76)"
                "0x805" -> "Kryo 485 Silver (A55)"
                "0x001" -> "Qualcomm Oryon"
                "0x002" -> "Qualcomm Oryon Gen2"
                else -> "Qualcomm ($part)"
            }
            "0x48" -> when (part) {
                "0xd01" -> "TaiShan v110"
                "0xd02" -> "TaiShan v120"
                "0xd03" -> "TaiShan v121"
                "0xd40" -> "Kirin Cortex-A76"
                "0xd41" -> "TaiShan"
                else -> "HiSilicon ($part)"
            }
            "0x53" -> when (part) {
                "0x001" -> "Exynos M1/M2"
                "0x002" -> "Exynos M3"
                "0x003" -> "Exynos M4"
                "0x004" -> "Exynos M5"
                else -> "Samsung ($part)"
            }
            else -> if (impl.isNotEmpty()) "$impl:$part" else part
        }
    }

    private fun parseProcCpuInfo(): CpuInfoParsed {
        val t = readTextTrim("/proc/cpuinfo")
        // Empty text gives an empty result instead of an error.
        if (t.isEmpty()) return CpuInfoParsed(emptyMap(), emptyList(), "")
        // The linked map keeps cores in the order their processor blocks appeared. Each value
        // holds the raw implementer, the raw part and the decoded name.
        val cores = linkedMapOf<Int, Triple<String, String, String>>()
        var features = listOf<String>()
        var cpuName = ""
        var currentProc = -1
        var implRaw = ""
        var partRaw = ""

        // A block is recorded only when it has a valid processor index and a part. A later block
        // with the same index overwrites the earlier entry.
        fun flushCore() {
            if (currentProc >= 0 && partRaw.isNotEmpty()) {
                val decoded = decodeArmCore(implRaw, partRaw)
                cores[currentProc] = Triple(implRaw, partRaw, decoded)
            }
        }

        for (line in t.lineSequence()) {
            val trimmed = line.trim()
            // A blank line ends a processor block, so the block is flushed and its state reset.
            // Otherwise its implementer or part would carry into the next block.
            if (trimmed.isEmpty()) {
                flushCore()
                currentProc = -1
                implRaw = ""
                partRaw = ""
                continue
            }
            val colon = trimmed.indexOf(':')
            if (colon < 0) continue
            // Keys are lowercased so that "CPU part" and "cpu part" match the same case.
            val key = trimmed.substring(0, colon).trim().lowercase()
            val value = trimmed.substring(colon + 1).trim()
            when (key) {
                "processor" -> {
                    flushCore()
                    // A non-numeric index becomes -1, which makes flushCore ignore that block.
                    currentProc = value.toIntOrNull() ?: -1
                    implRaw = ""
                    partRaw = ""
                }
                "cpu implementer" -> implRaw = value
                "cpu part" -> partRaw = value
                "features" -> if (features.isEmpty() && value.isNotEmpty()) {
                    features = value.split(Regex("\\s+")).filter { it.isNotBlank() }
                }
                "model name" -> {
                    if (cpuName.isEmpty() && value.isNotEmpty() && !value.equals("unknown", ignoreCase = true)) {
                        cpuName = value
                    }
                }
                "hardware" -> {
                    // "model name" and "hardware" share a first-wins rule that skips "unknown".
                    // For example, "model name: unknown" followed by "Hardware: X" leaves cpuName
                    // as X.
                    if (cpuName.isEmpty() && value.isNotEmpty() && !value.equals("unknown", ignoreCase = true)) {
                        cpuName = value
                    }
                }
            }
        }
        // This final flush records the last block when the text does not end with a blank line.
        flushCore()
        return CpuInfoParsed(cores, features, cpuName)
    }

    /*
     * Builds per-core CPU records from sysfs cpufreq files, condenses them into two topology strings,
     * and turns a raw chip identifier into a display name. readDetailedCores first fills a per-policy
     * fallback pool, then reads each core's own files and uses the pool only when a value is missing.
     * buildTopologyStrings consumes that core list and needs each core's architecture name and max
     * MHz. getRawSoc picks an identifier from the first source that yields a specific value, and
     * resolveFriendlySoc cleans it and maps it to a friendly name.
     */
    // Reads per-core frequency and governor data, builds the CPU topology summary,
    // and normalises raw SoC names.
    /**
     * Returns exactly `cores` entries, indexed 0 until cores, with frequencies in whole MHz (kHz /
     * 1000, truncated) or null when neither the core nor its policy gives a positive number.
     */
    private fun readDetailedCores(
        cores: Int,
        parsed: CpuInfoParsed,
    ): List<CoreInfo> {
        // 1. 提前尝试读取 policy 目录，作为未对齐核心的保底数据池
        val policyCurMhz = HashMap<Int, Int>()
        // Fallback pools keyed by CPU index; a core listed under several policies keeps the values
        // of the last policy read.
        val policyMaxMhz = HashMap<Int, Int>()
        val policyMinMhz = HashMap<Int, Int>()
        val policyGov = HashMap<Int, String>()

        try {
            // A missing or unreadable cpufreq directory yields no policies, so all pools stay
            // empty and only per-core reads count.
            val policies = java.io.File("/sys/devices/system/cpu/cpufreq").listFiles { f ->
                f.isDirectory && f.name.startsWith("policy")
            } ?: emptyArray()

            for (p in policies) {
                // 获取此 policy 下的所有 CPU 核心
                val relatedPath = "${p.absolutePath}/related_cpus"
                val affectedPath = "${p.absolutePath}/affected_cpus"
                // related_cpus is preferred; affected_cpus is used only when the first read is
                // empty.
                val cpusList = parseCpuList(readTextTrim(relatedPath).ifEmpty { readTextTrim(affectedPath) })

                // 读取频率 (为统一单位，全部转换为 MHz)
                val curKhz = readTextTrim("${p.absolutePath}/scaling_cur_freq").ifEmpty { readTextTrim("${p.absolutePath}/cpuinfo_cur_freq") }.toIntOrNull()
                val maxKhz = readTextTrim("${p.absolutePath}/cpuinfo_max_freq").ifEmpty { readTextTrim("${p.absolutePath}/scaling_max_freq") }.toIntOrNull()
                val minKhz = readTextTrim("${p.absolutePath}/cpuinfo_min_freq").ifEmpty { readTextTrim("${p.absolutePath}/scaling_min_freq") }.toIntOrNull()
                val gov = readTextTrim("${p.absolutePath}/scaling_governor")

                // 填入池中
                for (c in cpusList) {
                    // Zero, negative or unparsable readings are skipped so they never mask a
                    // missing value with 0.
                    if (curKhz != null && curKhz > 0) policyCurMhz[c] = curKhz / 1000
                    if (maxKhz != null && maxKhz > 0) policyMaxMhz[c] = maxKhz / 1000
                    if (minKhz != null && minKhz > 0) policyMinMhz[c] = minKhz / 1000
                    if (gov.isNotEmpty()) policyGov[c] = gov
                }
            }
        } catch (ignored: Exception) {}

        // 2. 遍历每一个核心，优先独立读取，失败则降级使用 policy 数据池
        val parsedCores = ArrayList<CoreInfo>(cores)
        // Maps max MHz to an architecture name from any core that has one; a later core with the
        // same max overwrites an earlier one.
        val archPerfMap = HashMap<Int, String>() // 用于统计跨簇识别

        // 第一次循环：构建跨簇频率-架构映射表
        for (i in 0 until cores) {
            val cpuPath = "/sys/devices/system/cpu/cpu$i/cpufreq"
            // Same source order and MHz conversion as the second loop, so keys here match the
            // maxFreq looked up there.
            val ownMax = readTextTrim("$cpuPath/cpuinfo_max_freq").ifEmpty { readTextTrim("$cpuPath/scaling_max_freq") }.toIntOrNull()?.takeIf { it > 0 }?.let { it / 1000 }
            val maxMhz = ownMax ?: policyMaxMhz[i]
            val model = parsed.coreArchMap[i]?.third
            if (maxMhz != null && !model.isNullOrEmpty()) {
                archPerfMap[maxMhz] = model
            }
        }

        // 第二次循环：生成核心信息并修复 N/A 架构
        for (i in 0 until cores) {
            val cpuPath = "/sys/devices/system/cpu/cpu$i/cpufreq"

            // 直接读取原始 KHz 值（可能为 null）
            val ownCurKhz = readTextTrim("$cpuPath/scaling_cur_freq").ifEmpty { readTextTrim("$cpuPath/cpuinfo_cur_freq") }.toIntOrNull()
            val ownMaxKhz = readTextTrim("$cpuPath/cpuinfo_max_freq").ifEmpty { readTextTrim("$cpuPath/scaling_max_freq") }.toIntOrNull()
            val ownMinKhz = readTextTrim("$cpuPath/cpuinfo_min_freq").ifEmpty { readTextTrim("$cpuPath/scaling_min_freq") }.toIntOrNull()
            val ownGov = readTextTrim("$cpuPath/scaling_governor")
            // Anything other than exactly "0", including an empty read, counts as online.
            val online = readTextTrim("/sys/devices/system/cpu/cpu$i/online") != "0"

            // 最终应用 MHz
            val freq = ownCurKhz?.takeIf { it > 0 }?.let { it / 1000 } ?: policyCurMhz[i]
            val maxFreq = ownMaxKhz?.takeIf { it > 0 }?.let { it / 1000 } ?: policyMaxMhz[i]
            val minFreq = ownMinKhz?.takeIf { it > 0 }?.let { it / 1000 } ?: policyMinMhz[i]
            val govFreq = ownGov.ifEmpty { policyGov[i] ?: "" }

            val archRaw = parsed.coreArchMap[i]
            // 重点：修复架构识别 (N/A)
            val architecture = when {
                !archRaw?.third.isNullOrEmpty() -> archRaw!!.third
                maxFreq != null && archPerfMap.containsKey(maxFreq) -> archPerfMap[maxFreq]!!
                else -> parsed.coreArchMap.values.firstOrNull()?.third ?: "ARM Core"
            }

            parsedCores.add(
                CoreInfo(
                    i,
                    archRaw?.first ?: "",
                    archRaw?.second ?: "",
                    architecture,
                    freq,
                    maxFreq,
                    minFreq,
                    govFreq,
                    online,
                )
            )
        }
        return parsedCores
    }

    private fun buildTopologyStrings(coreList: List<CoreInfo>): Pair<String, String> {
        // 按架构与取整后的最高频率分簇
        data class ClusterKey(val arch: String, val freqMhz: Int)

        // Empty input gives two empty strings instead of an empty join.
        if (coreList.isEmpty()) return Pair("", "")
        val clusterMap = LinkedHashMap<ClusterKey, Int>()
        val modelMap = LinkedHashMap<String, Int>()
        for (core in coreList) {
            val f = core.maxMhz
            // 使用 MHz 级取整（与显示逻辑一致）
            val freqKey = if (f != null && f > 0) ((f.toDouble() / 10.0).roundToInt()) * 10 else 0
            val key = ClusterKey(core.archName, freqKey)
            /**
             * Counts per (architecture, rounded MHz), so one architecture at two speeds gives two
             * clusters.
             */
            clusterMap[key] = (clusterMap[key] ?: 0) + 1
            /**
             * Counts per architecture only, in first-seen order.
             */
            modelMap[core.archName] = (modelMap[core.archName] ?: 0) + 1
        }

        // 按核心数降序、频率升序排序
        val topology = clusterMap.entries
            .sortedWith(compareByDescending<Map.Entry<ClusterKey, Int>> { it.value }
                .thenBy { it.key.freqMhz })
            .joinToString(" + ") { "${it.key.arch}×${it.value}" }
        // Same example gives "4×A + 4×B"; note the count comes first here, not last as in the
        // topology string.
        val cores = modelMap.entries
            .joinToString(" + ") { "${it.value}×${it.key}" }
        return Pair(topology, cores)
    }

    private fun getRawSoc(cpuInfoHw: String): String {
        // SOC_MODEL only exists from API 31; it is used only when it is not blank or "unknown".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val soc = Build.SOC_MODEL.trim()
            if (soc.isNotEmpty() && !soc.equals("unknown", ignoreCase = true)) return soc
        }
        // Properties are tried in this order, so more specific model names win over board or
        // hardware names.
        val keys = arrayOf(
            "ro.soc.model",
            "ro.vendor.soc.model.external_name",
            "ro.vendor.soc.model.part_name",
            "ro.vivo.product.platform",
            "ro.hardware.chipname",
            "ro.mediatek.platform",
            "ro.board.platform",
            "ro.hardware",
            "ro.boot.hardware",
        )
        for (k in keys) {
            val value = getSysProp(k)
            // Generic platform values are skipped so a later, more specific key can answer.
            if (value.isNotEmpty() &&
                !value.equals("qcom", ignoreCase = true) &&
                !value.equals("mtk", ignoreCase = true) &&
                !value.equals("default", ignoreCase = true)
            ) return value
        }
        // Last resort when no property yields a specific value; may itself be empty.
        return cpuInfoHw
    }
    private fun cleanRawSoc(raw: String): String =
        raw.replace(Regex("^Qualcomm\\s+Technologies,?\\s*Inc\\.?\\s*", RegexOption.IGNORE_CASE), "")
            .replace(Regex("^Qualcomm\\s+", RegexOption.IGNORE_CASE), "")
            .replace(Regex("^MediaTek\\s+", RegexOption.IGNORE_CASE), "")
            .replace(Regex("^Unisoc\\s+", RegexOption.IGNORE_CASE), "")
            .replace(Regex("^Spreadtrum\\s+", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\s+"), " ").trim()

    private fun resolveFriendlySoc(raw: String): String {
        val cleaned = cleanRawSoc(raw)
        if (cleaned.isEmpty()) return ""
        // Normalises to uppercase letters, digits and '+', e.g. "sm8650-ab" becomes "SM8650AB".
        val key = cleaned.uppercase(Locale.ROOT).replace(Regex("[^A-Z0-9+]"), "")
        // mapOf keeps insertion order, which the prefix search below relies on; the map is rebuilt
        // on every call.
        val map = mapOf(
            "SM8850" to "骁龙8 Elite Gen2",
            "SM8750" to "骁龙8 Elite",
            "SM8750AB" to "骁龙8 Elite",
            "SUN" to "骁龙8 Elite",
            "SM8650" to "骁龙8 Gen3",
            "SM8650AB" to "骁龙8 Gen3",
            "PINEAPPLE" to "骁龙8 Gen3",
            "SM8635" to "骁龙8s Gen3",
            "SM8550" to "骁龙8 Gen2",
            "SM8550AB" to "骁龙8 Gen2",
            "KALAMA" to "骁龙8 Gen2",
            "SM8475" to "骁龙8+ Gen1",
            "SM8450" to "骁龙8 Gen1",
            "TARO" to "骁龙8 Gen1",
            "SM8350" to "骁龙888",
            "LAHAINA" to "骁龙888",
            "SM8250" to "骁龙865",
            "KONA" to "骁龙865",
            "SM8150" to "骁龙855",
            "SM7675" to "骁龙7+ Gen3",
            "SM7635" to "骁龙7s Gen3",
            "SM7550" to "骁龙7 Gen3",
            "SM7475" to "骁龙7+ Gen2",
            "SM7450" to "骁龙7 Gen1",
            "SM7435" to "骁龙7s Gen2",
            "SM7325" to "骁龙778G",
            "SM7250" to "骁龙765G",
            "SM6450" to "骁龙6 Gen1",
            "SM6375" to "骁龙695",
            "SM6225" to "骁龙680",
            "SM4450" to "骁龙4 Gen2",
            "SM4375" to "骁龙4 Gen1",
            "MT6991" to "天玑9400",
            "MT6989" to "天玑9300",
            "MT6985" to "天玑9200",
            "MT6983" to "天玑9000",
            "MT6899" to "天玑8400",
            "MT6897" to "天玑8300",
            "MT6896" to "天玑8200",
            "MT6895" to "天玑8100",
            "MT6893" to "天玑1200",
            "MT6891" to "天玑1100",
            "MT6886" to "天玑7200",
            "MT6878" to "天玑7300",
            "MT6877" to "天玑900",
            "MT6855" to "天玑930",
            "MT6835" to "天玑6100+",
            "MT6833" to "天玑700",
            "MT6789" to "Helio G99",
            "W377E" to "展锐W377E",
            "W377" to "展锐W377",
            "SL8541E" to "展锐SL8541E",
            "UMS9620" to "展锐T820",
            "UMS9621" to "展锐T760",
            "UMS9230" to "展锐T606/T616",
            "UMS512" to "展锐T610/T618",
            "UD710" to "展锐T7510",
            "SC9863A" to "展锐SC9863A",
            "SP9832E" to "展锐SC9832E",
        )
        map[key]?.let { return it }
        // Prefix match takes the first entry in map order whose key has at least 4 characters, so
        // "W377EX" hits "W377E" before "W377", and 3-character keys match only exactly.
        map.entries.firstOrNull { key.startsWith(it.key) && it.key.length >= 4 }?.let { return it.value }

        // Unmapped identifiers are shown as the cleaned text, cut to 36 characters.
        return cleaned.take(36)
    }

    /*
     * Collects device readings into strings, pairs and JSON objects: a ROM label from system
     * properties, memory from ActivityManager plus /proc/meminfo, CPU usage and cache layout from
     * /proc and /sys, network throughput from TrafficStats, and display size, refresh, HDR and
     * brightness settings. Two readers keep state between calls. CPU usage and live traffic store the
     * previous sample in object fields, so callers must poll them repeatedly and get a rate only from
     * the second valid call. The cache array is read once and reused. Every reader swallows failures
     * and falls back to zeros, -1 or null rather than throwing.
     */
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
    /**
     * Jiffy totals from the previous call; -1 means no baseline has been stored yet.
     */
    // CPU 缓存信息为硬件常量,首次读取后缓存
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
    /**
     * A value of 0 means no sample yet, which the rate guard below checks.
     */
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

    /*
     * Gathers battery, storage and thermal readings from Android system services and kernel sysfs
     * files, and packs them into a snapshot object or JSON. readFastBatterySnapshot is the core: it
     * probes sysfs battery paths once, then for each reading tries the cached sysfs path first and
     * falls back to the sticky ACTION_BATTERY_CHANGED broadcast or BatteryManager properties.
     * readBatteryInfo builds on that snapshot and adds average current, coulomb-counter charge,
     * capacity estimates, charge time and thermal state. The probe results and the design capacity are
     * cached in volatile fields, and each guard flag is set before its work runs, so both lookups run
     * at most once per process.
     */
    // sysfs 路径只在首次快速采样时探测一次并缓存。
    /**
     * A null path means no candidate gave a number at probe time, so that reading always falls
     * back to system services.
     */

    // 厂商设计容量（mAh）缓存；null 表示尚未成功读取过
    /**
     * Set before the reflective attempt, so a failed lookup is never retried and later calls
     * return the cached null.
     */

    /** 通过 com.android.internal.os.PowerProfile 反射读取厂商标称容量，只尝试一次。 */
    private fun readDesignBatteryCapacityMah(context: Context): Int? {
        if (designCapChecked) return cachedDesignCapacityMah
        designCapChecked = true
        try {
            val cls = Class.forName("com.android.internal.os.PowerProfile")
            val inst = cls.getConstructor(Context::class.java).newInstance(context)
            val mah = cls.getMethod("getBatteryCapacity").invoke(inst)
            if (mah is Double) {
                val i = mah.roundToInt()
                // Only values from 500 to 30000 mAh are cached; a non-Double or out-of-range
                // result leaves the cache null.
                if (i in 500..30000) cachedDesignCapacityMah = i
            }
        } catch (_: Exception) {
            // 反射不可用时保持缓存值不变
        }
        return cachedDesignCapacityMah
    }

    /** 首次调用时扫描各常见 sysfs 路径，记录第一个能读出数值的作为协定通道。 */
    private fun probeBatterySysfsPaths() {
        if (sysfsBatScanned) return
        // The flag is set before probing, so paths are never re-probed, even when every candidate
        // failed.
        sysfsBatScanned = true
        val voltCands = arrayOf(
            "/sys/class/power_supply/battery/voltage_now",
            "/sys/class/power_supply/bms/voltage_now",
            "/sys/class/power_supply/max170xx_battery/voltage_now",
            "/sys/class/power_supply/Battery/voltage_now"
        )
        val currCands = arrayOf(
            "/sys/class/power_supply/battery/current_now",
            "/sys/class/power_supply/bms/current_now",
            "/sys/class/power_supply/max170xx_battery/current_now",
            "/sys/class/power_supply/Battery/current_now"
        )
        val tempCands = arrayOf(
            "/sys/class/power_supply/battery/temp",
            "/sys/class/power_supply/bms/temp",
            "/sys/class/power_supply/Battery/temp"
        )
        // Array order is priority: the first file whose trimmed text parses as a Long wins. A file
        // that exists but holds non-numeric text is skipped.
        sysfsVoltPath = voltCands.firstOrNull { readTextTrim(it).toLongOrNull() != null }
        sysfsCurrPath = currCands.firstOrNull { readTextTrim(it).toLongOrNull() != null }
        sysfsTempPath = tempCands.firstOrNull { readTextTrim(it).toLongOrNull() != null }
    }

    /** 统一电流口径：|raw| 超过阈值视为 uA 并换算为 mA，否则按 mA 处理。 */
    private fun normalizeCurrentMa(raw: Long, isCharging: Boolean): Int {
        val abs = kotlin.math.abs(raw)
        // Raw values above the threshold are taken as microamps. Example: discharging raw -450000
        // gives -450 mA, and charging raw 1800 stays 1800 mA. Charging raw 30000 exceeds 25000 and
        // becomes 30 mA.
        val threshold = if (isCharging) 25_000L else 6_000L
        return if (abs > threshold) (raw / 1000L).toInt() else raw.toInt()
    }

    /**
     * 低开销快速采样：电压、电流、温度逐项先读 sysfs，缺失时回退 BatteryManager / 粘性广播。
     */
    fun readFastBatterySnapshot(context: Context): FastBatterySnapshot {
        probeBatterySysfsPaths()
        // A null receiver returns the current sticky intent without registering anything. The
        // intent may be null, so every extra below has a default.
        val intent = context.registerReceiver(
            null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        // Scales the level to a percentage with integer division, for example level 128 of scale
        // 255 gives 50. A missing level or a zero scale gives -1.
        val levelPct = if (level >= 0 && scale > 0) level * 100 / scale else -1
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        val health = intent?.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) ?: -1
        val plugged = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        val technology = intent?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: ""
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING

        // 电压（mV）：sysfs 优先，缺失 / 越界时回退粘性广播
        var voltageMv = -1
        var voltageDirect = false
        sysfsVoltPath?.let { path ->
            readTextTrim(path).toLongOrNull()?.takeIf { it > 0 }?.let { v ->
                val mv = when {
                    // 3850000 uV becomes 3850 mV, and 3850 is kept as is. Values from 20001 to
                    // 100000 map to -1, so the broadcast value is used instead.
                    v > 100_000 -> (v / 1000).toInt() // uV → mV
                    v in 2_000L..20_000L -> v.toInt() // 已是 mV
                    else -> -1
                }
                if (mv in 2_000..20_000) {
                    voltageMv = mv
                    voltageDirect = true
                }
            }
        }
        // The broadcast voltage is used unchecked and stays -1 when there is no intent.
        if (voltageMv <= 0) {
            voltageMv = intent?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) ?: -1
        }

        // 实时电流（mA）：sysfs → BatteryManager HAL → null
        var currentMa: Int? = null
        var currentFromSysfs = false
        sysfsCurrPath?.let { path ->
            readTextTrim(path).toLongOrNull()?.takeIf { it != 0L }?.let {
                currentMa = normalizeCurrentMa(it, isCharging)
                currentFromSysfs = true
            }
        }
        if (currentMa == null) {
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
            val raw = try {
                // Int.MIN_VALUE marks a missing manager or a failed read. A zero is also rejected
                // on the next line.
                bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) ?: Int.MIN_VALUE
            } catch (_: Exception) { Int.MIN_VALUE }
            if (raw != Int.MIN_VALUE && raw != 0) {
                currentMa = normalizeCurrentMa(raw.toLong(), isCharging)
            }
        }

        // 电池温度（℃）：sysfs → 粘性广播 → null
        var tempC: Double? = null
        sysfsTempPath?.let { path ->
            readTextTrim(path).toDoubleOrNull()?.let {
                val c = when {
                    // Converts millidegrees or tenths to degrees: 31500 and 315 both become 31.5,
                    // and 31 stays 31. Results outside -10..100 are dropped, and the broadcast
                    // value is used.
                    it > 1000.0 -> it / 1000.0
                    it > 100.0 -> it / 10.0
                    else -> it
                }
                if (c in -10.0..100.0) tempC = (c * 10).roundToInt() / 10.0
            }
        }
        if (tempC == null) {
            val dec = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
                ?: Int.MIN_VALUE
            // The broadcast reports tenths of a degree, so 315 becomes 31.5.
            if (dec != Int.MIN_VALUE) tempC = dec / 10.0
        }

        // 电流绝对值（mA），用于功率计算
        val absCurrentMa = currentMa?.let { kotlin.math.abs(it) }
        val powerW = if (absCurrentMa != null && voltageMv > 0) {
            // Power uses the absolute current, so the sign of the charge direction does not
            // matter. Example: 450 mA at 3850 mV gives 1.7325 W, rounded to 1.7.
            val w = absCurrentMa * (voltageMv / 1000.0) / 1000.0
            (w * 10.0).roundToInt() / 10.0
        } else null

        // The label depends only on which voltage and current sources succeeded; the temperature
        // source does not affect it.
        val readChannel = when {
            voltageDirect && currentFromSysfs -> "sysfs 内核直读 (电压+电流)"
            voltageDirect -> "sysfs 电压直读 + Health HAL"
            currentFromSysfs -> "sysfs 电流直读 + 系统广播"
            else -> "Android Health HAL (SELinux受限)"
        }

        // Arguments are positional, so their order must match the FastBatterySnapshot constructor.
        return FastBatterySnapshot(
            levelPct,
            isCharging,
            status,
            health,
            plugged,
            technology,
            voltageMv,
            currentMa,
            absCurrentMa,
            powerW,
            tempC,
            readChannel
        )
    }

    /** 完整电池信息：在快速采样基础上补充平均电流、库仑计、容量估算、充电剩余时间与热状态。 */
    fun readBatteryInfo(context: Context): JSONObject {
        // Each call takes a fresh sample. Only the sysfs path probe is shared with earlier calls.
        val snap = readFastBatterySnapshot(context)
        val levelPct = snap.levelPct
        val tempC = snap.tempC
        val voltageMv = snap.voltageMv
        val currentMa = snap.currentMa
        val powerW = snap.powerW
        val status = snap.statusCode
        val health = snap.healthCode
        val plugged = snap.pluggedCode
        val technology = snap.technology
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager

        // 平均电流（mA）：BatteryManager HAL，与快速通道同一归一化口径
        val avgRaw = try {
            bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE) ?: Int.MIN_VALUE
        } catch (_: Exception) { Int.MIN_VALUE }
        // Uses the same microamp threshold rule as the instant current, keyed on the snapshot's
        // charging flag.
        val avgCurrentMa: Int? = if (avgRaw != Int.MIN_VALUE && avgRaw != 0)
            normalizeCurrentMa(avgRaw.toLong(), snap.isCharging) else null

        // 库仑计剩余电量（mAh）
        val chargeCounterUah = try {
            bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) ?: -1
        } catch (_: Exception) { -1 }
        // The counter is in microamps-hours, so 2000000 becomes 2000 mAh. Values of 10000 or less,
        // including the -1 failure value, give null.
        val remainMah: Int? = if (chargeCounterUah > 10000) chargeCounterUah / 1000 else null
        // The next lines estimate full capacity as remaining mAh × 100 ÷ level. For example, 2000
        // mAh at 40% gives 5000 mAh. A level below 5, or the -1 unknown level, gives null.
        val designMah: Int? = readDesignBatteryCapacityMah(context)
        // 满电容量估算：剩余 mAh ÷ 当前电量百分比
        val estFullMah: Int? = if (remainMah != null && levelPct in 5..100)
            (remainMah * 100.0 / levelPct).roundToInt() else null
        // 剩余充电时间（分钟，Android 9+；不可估时为 null）
        val chargeTimeRemain: Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val ms = bm?.computeChargeTimeRemaining() ?: -1L
                // Milliseconds are truncated to whole minutes, so 5430000 ms gives 90. Zero or
                // negative results mean no estimate and give null.
                if (ms > 0L) (ms / 60_000L).toInt() else null
            } catch (_: Exception) { null }
        } else null

        // 热状态（Android 10+）
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        val thermal = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The numbers 0 to 6 are the PowerManager THERMAL_STATUS levels from none to shutdown.
            // A null PowerManager falls through to "unknown".
            when (pm?.currentThermalStatus) {
                0 -> "正常 (无降频)"
                1 -> "轻度温升"
                2 -> "中度发热 (温和控频)"
                3 -> "严重过热 (性能降频)"
                4 -> "危急高温"
                5 -> "紧急热保护"
                6 -> "触发关机保护"
                else -> "未知"
            }
        } else "Android 10+ 支持"
        // A missing PowerManager reports false.
        val powerSave = pm?.isPowerSaveMode == true

        val statusStr = when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "充电中"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "放电中"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "未充电"
            BatteryManager.BATTERY_STATUS_FULL -> "已充满"
            else -> "未知"
        }
        // Any other plug type, including 0 for unplugged, is shown as running on battery.
        val pluggedStr = when (plugged) {
            BatteryManager.BATTERY_PLUGGED_AC -> "电源适配器"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "无线充电"
            else -> "电池供电"
        }
        val healthStr = when (health) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "良好"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
            BatteryManager.BATTERY_HEALTH_DEAD -> "老化"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "过压"
            BatteryManager.BATTERY_HEALTH_COLD -> "低温"
            else -> "未知"
        }

        // 沿用快速通道的读取通道说明
        val readChannel = snap.readChannel

        // Nullable readings are written as JSONObject.NULL, so every key is always present. The
        // voltage and level keys can hold -1.
        return JSONObject().apply {
            put("levelPct", levelPct)
            put("tempC", tempC ?: JSONObject.NULL)
            put("voltageMv", voltageMv)
            put("currentMa", currentMa ?: JSONObject.NULL)
            put("avgCurrentMa", avgCurrentMa ?: JSONObject.NULL)
            put("powerW", powerW ?: JSONObject.NULL)
            put("remainMah", remainMah ?: JSONObject.NULL)
            put("estFullMah", estFullMah ?: JSONObject.NULL)
            put("designMah", designMah ?: JSONObject.NULL)
            put("chargeTimeRemainMin", chargeTimeRemain ?: JSONObject.NULL)
            put("status", statusStr)
            put("plugged", pluggedStr)
            put("health", healthStr)
            put("technology", technology)
            put("thermalStatus", thermal)
            put("powerSaveMode", powerSave)
            put("readChannel", readChannel)
        }
    }

    /** 仅返回快速采样中的电池温度（℃）。 */
    fun readLiveBatteryTempC(context: Context): Double? =
        readFastBatterySnapshot(context).tempC

    /**
     * gb is the divisor for bytes, here 1024³, and sizes are rounded to one decimal place:
     * 64424509440 bytes gives 60.0. Any StatFs failure returns null.
     */
    private fun readStatDir(gb: Double, path: String): JSONObject? = try {
        val st = StatFs(path)
        val total = st.totalBytes
        val avail = st.availableBytes
        // Clamped so that reserved blocks never produce a negative used size.
        val used = (total - avail).coerceAtLeast(0L)
        if (total <= 0L) null else JSONObject().apply {
            put("path", path)
            put("totalGB", (total / gb * 10).roundToInt() / 10.0)
            put("usedGB", (used / gb * 10).roundToInt() / 10.0)
            put("availGB", (avail / gb * 10).roundToInt() / 10.0)
            put("usedPct", (used * 100.0 / total).roundToInt())
            put("blockSizeB", st.blockSizeLong)
        }
    } catch (_: Exception) { null }

    /** 数据区容量 + 系统分区；据总线线索判断 UFS / eMMC。 */
    private fun readStorageInfo(): JSONObject {
        val gb = 1024.0 * 1024.0 * 1024.0
        // An unreadable data partition still yields an object, so busHint can always be added to
        // it.
        val data = readStatDir(gb, Environment.getDataDirectory().path) ?: JSONObject()
        val system = readStatDir(gb, Environment.getRootDirectory().path)

        val bootDevice = getSysProp("ro.boot.bootdevice")
        // Order matters: a boot device name containing both "ufs" and "mmc" is reported as UFS.
        // The /sys/block checks apply only when the property names neither bus.
        val busHint = when {
            bootDevice.contains("ufshc", ignoreCase = true) ||
                bootDevice.contains("ufs", ignoreCase = true) -> "UFS 闪存 ($bootDevice)"
            bootDevice.contains("sdhci", ignoreCase = true) ||
                bootDevice.contains("mmc", ignoreCase = true) -> "eMMC 闪存 ($bootDevice)"
            File("/sys/block/sda").exists() -> "UFS / SCSI 块设备"
            File("/sys/block/mmcblk0").exists() -> "eMMC 块设备"
            bootDevice.isNotEmpty() -> bootDevice
            else -> "未知"
        }
        data.put("busHint", busHint)
        system?.let { data.put("systemPartition", it) }
        return data
    }

    /** 枚举 thermal_zone 节点：类型 → 当前温度（℃），最多 24 项。 */
    private fun readThermalZones(): JSONArray {
        val arr = JSONArray()
        // Scans zone indices 0 to 47 in order. A zone with no readable numeric temp is skipped
        // without ending the scan.
        for (i in 0..47) {
            val type = readTextTrim("/sys/class/thermal/thermal_zone$i/type")
            val raw = readTextTrim("/sys/class/thermal/thermal_zone$i/temp").toDoubleOrNull() ?: continue
            val c = when {
                raw > 1000.0 -> raw / 1000.0
                // The thresholds here differ from the battery ones: 450 becomes 45.0, but 120 is
                // kept as 120 degrees.
                raw > 150.0 -> raw / 10.0
                else -> raw
            }
            // Readings outside 5 to 120 °C, or zones with an empty type, are left out.
            if (c !in 5.0..120.0 || type.isEmpty()) continue
            arr.put(JSONObject().apply {
                put("name", type)
                put("tempC", (c * 10).roundToInt() / 10.0)
            })
            // Stops once 24 zones have been collected, so later indices are not read.
            if (arr.length() >= 24) break
        }
        return arr
    }

    /*
     * Collects device hardware details as JSON: a per-camera summary built from Camera2
     * characteristics, and a report of Widevine DRM properties. The camera reader goes through every
     * camera id, works out megapixels, a 35 mm equivalent focal length and pixel pitch, and stores the
     * array in a volatile field so later calls skip the camera service. The DRM reader opens a
     * MediaDrm session only when the scheme is supported, reads each property on its own, and always
     * releases the session.
     */
    /**
     * Holds the first finished camera summary; once set, every later call returns this same array
     * instance.
     */

    private fun readCameraSummary(context: Context): JSONArray {
        // The cached array is returned as is, so callers share it and any change they make to it
        // persists.
        cachedCamerasJson?.let { return it }
        val arr = JSONArray()
        val manager = try {
            context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        } catch (_: Exception) { cachedCamerasJson = arr; return arr }
        if (manager == null) return arr

        // If listing ids fails, the empty array is cached, so later calls also return it without
        // asking again.
        val ids = try { manager.cameraIdList } catch (_: Exception) { cachedCamerasJson = arr; return arr }
        for (id in ids) {
            try {
                val chars = manager.getCameraCharacteristics(id)
                val facing = when (chars.get(CameraCharacteristics.LENS_FACING)) {
                    CameraCharacteristics.LENS_FACING_FRONT -> "前置"
                    CameraCharacteristics.LENS_FACING_BACK -> "后置"
                    CameraCharacteristics.LENS_FACING_EXTERNAL -> "外置"
                    else -> "未知"
                }
                // 最大像素（从 JPEG 输出尺寸取）
                val map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                val jpegSizes = map?.getOutputSizes(ImageFormat.JPEG)
                // Picks the JPEG size with the largest pixel count, using a Long product to rule
                // out Int overflow.
                val biggest = jpegSizes?.maxByOrNull { it.width.toLong() * it.height }
                // Rounds to one decimal. For example, 4080×3072 is 12,533,760 pixels; times 10
                // gives 125.3, which rounds to 125, giving 12.5.
                val megaPixels = biggest?.let { (it.width.toDouble() * it.height / 1_000_000.0 * 10).roundToInt() / 10.0 } ?: 0.0
                val maxRes = biggest?.let { "${it.width}×${it.height}" } ?: ""

                // 光圈（用第一个）
                val apertures = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)
                val aperture = apertures?.firstOrNull()?.let { "f/%.2f".format(Locale.US, it) } ?: ""

                // 焦距（用第一个）
                val focals = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                val focalMm = focals?.firstOrNull()?.let { "%.1fmm".format(Locale.US, it) } ?: ""

                // 物理传感器尺寸 → 等效全画幅焦距
                val sensorSize: SizeF? = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                val sensorMm = sensorSize?.let { "%.1f×%.1fmm".format(Locale.US, it.width, it.height) } ?: ""
                // Scales the first focal length by 43.27 over the sensor diagonal, since 43.27 mm
                // is the diagonal of a 36×24 mm frame. For example, 5.6 mm on a 6.4×4.8 mm sensor
                // has an 8.0 mm diagonal, and 5.6 × 43.27 / 8 ≈ 30.3 rounds to 30.
                val equiv35 = if (focals != null && focals.isNotEmpty() && sensorSize != null && sensorSize.width > 0f && sensorSize.height > 0f) {
                    val diag = hypot(sensorSize.width.toDouble(), sensorSize.height.toDouble())
                    if (diag > 0.5) (focals[0] * (43.27 / diag)).roundToInt() else 0
                } else 0

                // 单像素尺寸（μm）
                val pixelArray: Size? = chars.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                // Pitch is the sensor width in µm divided by the pixel columns, rounded to two
                // decimals. For example, 6.4 mm over 8000 columns is 6400 / 8000 = 0.8 µm.
                val pixelUm = if (sensorSize != null && pixelArray != null && pixelArray.width > 0) {
                    (sensorSize.width.toDouble() * 1000.0 / pixelArray.width.toDouble() * 100).roundToInt() / 100.0
                } else 0.0

                // 硬件等级
                val hwLevel = when (chars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)) {
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 -> "LEVEL_3"
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL -> "FULL"
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED -> "LIMITED"
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY -> "LEGACY"
                    else -> "EXTERNAL"
                }

                // 最大数字变焦
                val maxZoom: Float = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f

                // 闪光灯
                val flash = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true

                // OIS
                val stabilization = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)
                val ois = stabilization?.contains(CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON) == true

                // RAW
                val capabilities = chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                val raw = capabilities?.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW) == true

                // Only a camera whose characteristics were all read without an exception reaches
                // this point and adds an entry.
                arr.put(JSONObject().apply {
                    put("id", id)
                    put("facing", facing)
                    put("mp", megaPixels)
                    put("maxRes", maxRes)
                    put("aperture", aperture)
                    put("focalMm", focalMm)
                    put("equiv35mm", equiv35)
                    put("sensorMm", sensorMm)
                    put("pixelUm", pixelUm)
                    put("hwLevel", hwLevel)
                    put("maxZoom", (maxZoom * 10).roundToInt() / 10.0)
                    put("flash", flash)
                    put("ois", ois)
                    put("raw", raw)
                })
            } catch (_: Exception) {
                // 出错时跳过，继续枚举其他摄像头
            }
            // Stops after 12 entries. Cameras skipped by the catch don't count, because only
            // successful entries change the length.
            if (arr.length() >= 12) break
        }
        // The array is cached even when empty, so the enumeration runs once per process.
        cachedCamerasJson = arr
        return arr
    }

    /** 读取 Widevine DRM 属性 */
    private fun readWidevineDrm(): JSONObject {
        val out = JSONObject()
        val uuid = UUID(-1301668207276963122L, -6645017420763422227L) // Widevine scheme UUID
        var drm: android.media.MediaDrm? = null
        try {
            // An unsupported scheme returns only the supported flag, without ever creating a
            // session.
            if (!android.media.MediaDrm.isCryptoSchemeSupported(uuid)) {
                out.put("supported", false)
                return out
            }
            drm = android.media.MediaDrm(uuid)
            out.put("supported", true)
            // Each property is read in its own try, so one failing key leaves the others in place
            // with a default value.
            val level = try { drm.getPropertyString("securityLevel") } catch (_: Exception) { "未知" }
            out.put("securityLevel", level)
            val vendor = try { drm.getPropertyString("vendor") } catch (_: Exception) { "" }
            out.put("vendor", vendor)
            val version = try { drm.getPropertyString("version") } catch (_: Exception) { "" }
            out.put("version", version)
            val hdcp = try { drm.getPropertyString("maxHdcpLevel") } catch (_: Exception) { "" }
            out.put("maxHdcp", hdcp)
            val widevineSys = try { drm.getPropertyString("systemId") } catch (_: Exception) { "" }
            out.put("systemId", widevineSys)
        } catch (_: Exception) {
            // An error while creating the session marks the scheme unsupported, but it keeps any
            // properties already written to the object.
            out.put("supported", false)
        } finally {
            // Runs on every path, including the early return, when the session is still null.
            try { drm?.release() } catch (_: Exception) {}
        }
        return out
    }

    /*
     * Collects a device's static hardware facts into org.json objects: graphics API levels, hardware
     * video codecs and audio properties; the active network with its bandwidth, local IPs and feature
     * flags; and a sensor summary with a capped catalog. readConnectivityInfo combines readLocalIps,
     * readLiveTraffic and PackageManager feature checks, while readSensorSummary combines hasSensor
     * flags, a LiveSensorMonitor snapshot and the catalog. The graphics/codec object and the sensor
     * catalog are built once and kept in volatile fields. Network data, sensor flags and the live
     * snapshot are read fresh on every call. Exceptions from the codec, network and interface queries
     * are caught, so the defaults stay in place.
     */
    /** 读取图形 API、硬件编解码与音频特性（结果缓存） */
    private fun readGraphicsAndCodecs(context: Context): JSONObject {
        // Once cached, callers get the same JSONObject instance back, and none of the system
        // services below are queried again.
        cachedGraphicsStaticJson?.let { return it }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val glStr = am.deviceConfigurationInfo.glEsVersion ?: "Unknown"

        val pm = context.packageManager
        var vulkanVer = "不支持"
        var vulkanLevel = -1
        var dEQP = ""
        val features = pm.systemAvailableFeatures
        for (fea in features) {
            if (fea.name == PackageManager.FEATURE_VULKAN_HARDWARE_VERSION) {
                val v = fea.version
                // Unpacks the feature version as 10 bits major, 10 bits minor and 12 bits patch:
                // 0x401000 gives major 1, minor 1, patch 0, which is "Vulkan 1.1.0". If the
                // feature is absent, the default string stays.
                val major = (v shr 22) and 0x3FF
                val minor = (v shr 12) and 0x3FF
                val patch = v and 0xFFF
                vulkanVer = "Vulkan ${major}.${minor}.${patch}"
            } else if (fea.name == PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL) {
                // Stays -1 when the device does not declare the hardware level feature.
                vulkanLevel = fea.version
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                fea.name == "android.software.vulkan.deqp.level"
            ) {
                // The dEQP level packs year << 16, month << 8 and day, so 0x07E30301 formats as
                // "2019-03-01". Below Android R, or without the feature, the value stays empty.
                val date = fea.version
                val year = (date shr 16) and 0xFFFF
                val month = (date shr 8) and 0xFF
                val day = date and 0xFF
                dEQP = String.format(Locale.US, "%04d-%02d-%02d", year, month, day)
            }
        }

        // 探查硬件加速编解码能力 (AVC, HEVC, VP8, VP9, AV1, MPEG-4)
        val codecTypes = JSONObject()
        val codecEncoders = JSONObject()
        val supportedHwCodecNames = JSONArray()
        val formats = listOf(
            "H.264 (AVC)" to "video/avc",
            "H.265 (HEVC)" to "video/hevc",
            "VP8" to "video/x-vnd.on2.vp8",
            "VP9" to "video/x-vnd.on2.vp9",
            "AV1" to "video/av01",
            "MPEG-4" to "video/mp4v-es",
        )
        try {
            // REGULAR_CODECS limits the scan to codecs suitable for normal playback and encoding.
            // Each format is checked against every codec, so a format's flags end up true if any
            // hardware codec matches it.
            val list = MediaCodecList(MediaCodecList.REGULAR_CODECS)
            val codecsInfos = list.codecInfos
            for ((name, mime) in formats) {
                var decoderHw = false
                var encoderHw = false
                for (info in codecsInfos) {
                    val types = info.supportedTypes
                    for (type in types) {
                        if (type.equals(mime, ignoreCase = true)) {
                            val isHw = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                info.isHardwareAccelerated
                            } else {
                                // Fallback heuristic for API < 29
                                val lName = info.name.lowercase()
                                // Before API 29 there is no isHardwareAccelerated, so the check
                                // goes by name: "OMX.google.foo" or any name containing "sw"
                                // counts as software, and anything else counts as hardware.
                                !lName.startsWith("omx.google.") &&
                                    !lName.startsWith("c2.android.") &&
                                    !lName.contains("sw")
                            }
                            if (isHw) {
                                if (info.isEncoder) {
                                    encoderHw = true
                                } else {
                                    decoderHw = true
                                }
                                // Stops listing after 16 entries, but the decode/encode flags keep
                                // updating past that limit.
                                if (supportedHwCodecNames.length() < 16) {
                                    supportedHwCodecNames.put("${info.name} (${if (info.isEncoder) "编" else "解"} · $name)")
                                }
                            }
                            // Leaves this codec's type list after the first MIME match, so one
                            // codec adds at most one name per format.
                            break
                        }
                    }
                }
                // If MediaCodecList throws partway through, only the formats finished so far have
                // entries in these maps.
                codecTypes.put(name, decoderHw)
                codecEncoders.put(name, encoderHw)
            }
        } catch (e: Exception) {
            // Ignore MediaCodec failures
        }

        // 探查音频延迟、采样率与Pro音频特性
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // A missing AudioManager or an undefined property gives an empty string, not a number.
        val sampleRate = audioManager?.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE) ?: ""
        val framesPerBuffer = audioManager?.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER) ?: ""
        val isLowLatency = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)
        val isProAudio = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO)

        return JSONObject().apply {
            put("glesNativeVersion", "OpenGL ES $glStr")
            put("vulkanVersion", vulkanVer)
            put("vulkanLevel", vulkanLevel)
            put("vulkanDeqp", dEQP)
            put("widevine", readWidevineDrm())
            put("hwVideoDecode", codecTypes)
            put("hwVideoEncode", codecEncoders)
            put("hwCodecNames", supportedHwCodecNames)
            put("audio", JSONObject().apply {
                put("sampleRateHz", sampleRate)
                put("framesPerBuffer", framesPerBuffer)
                put("lowLatency", isLowLatency)
                put("proAudio", isProAudio)
            })
        }.also { cachedGraphicsStaticJson = it }
    }

    // ================= Network & Hardware Features =================
    private fun readLocalIps(): Pair<String, String> {
        var ipv4 = ""
        var ipv6 = ""
        try {
            // A null enumeration returns two empty strings right away.
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return Pair("", "")
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                // 跳过 loopback 回环与未开启的接口
                if (!networkInterface.isUp || networkInterface.isLoopback) continue
                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val addr = addresses.nextElement()
                    if (addr.isLoopbackAddress) continue
                    if (addr is Inet4Address) {
                        // Only the first non-loopback IPv4 address in enumeration order is kept.
                        // Later interfaces cannot overwrite it.
                        if (ipv4.isEmpty()) {
                            ipv4 = addr.hostAddress ?: ""
                        }
                    } else if (addr is Inet6Address) {
                        // A link-local address such as fe80::1%wlan0 is skipped. For addresses
                        // that are kept, any "%scope" suffix is removed.
                        if (ipv6.isEmpty() && !addr.isLinkLocalAddress) {
                            // 链接本地不使用，多用全局单播或唯一本地 IPv6 地址
                            ipv6 = addr.hostAddress?.substringBefore('%') ?: ""
                        }
                    }
                }
            }
        } catch (e: Exception) {}
        // An exception during enumeration still returns whatever addresses were found before it.
        return Pair(ipv4, ipv6)
    }

    private fun readConnectivityInfo(context: Context): JSONObject {
        val pm = context.packageManager
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        var activeType = "未连接"
        var downMbps = 0
        var upMbps = 0
        var isMetered = false
        var isValidated = false
        try {
            val activeNetwork = cm?.activeNetwork
            // With no active network, the defaults remain: "not connected", 0 Mbps, unmetered,
            // unvalidated.
            val netCap = if (activeNetwork != null) cm?.getNetworkCapabilities(activeNetwork) else null
            if (netCap != null) {
                // The first matching transport wins, so a network that reports both Wi-Fi and VPN
                // transports is labeled Wi-Fi.
                activeType = when {
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "移动蜂窝网络"
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "有线以太网"
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN 隧道"
                    else -> "其他网络"
                }
                // Converts Kbps to whole Mbps with rounding: 1500 Kbps becomes 1.5 and then 2, and
                // 2499 becomes 2.
                downMbps = (netCap.linkDownstreamBandwidthKbps / 1000.0).roundToInt()
                upMbps = (netCap.linkUpstreamBandwidthKbps / 1000.0).roundToInt()
                // A network counts as metered whenever it lacks NOT_METERED, not only when it is
                // known to be metered.
                isMetered = !netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                isValidated = netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        } catch (e: Exception) {
            // ignore
        }

        // Local IPs and live traffic are gathered outside the try, so they are reported even when
        // the capability query fails.
        val (ipv4, ipv6) = readLocalIps()
        val liveTraffic = readLiveTraffic()

        val features = JSONObject().apply {
            put("NFC", pm.hasSystemFeature(PackageManager.FEATURE_NFC))
            put("NFC HCE 模拟卡", pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION))
            put("蓝牙 BLE", pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            put("Wi-Fi Direct", pm.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT))
            // Features added in later API levels are reported as false below that level, or left
            // out of the object entirely (face, UWB).
            put("Wi-Fi Aware", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) pm.hasSystemFeature(PackageManager.FEATURE_WIFI_AWARE) else false)
            put("指纹识别", pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put("人脸识别", pm.hasSystemFeature(PackageManager.FEATURE_FACE))
            }
            if (Build.VERSION.SDK_INT >= 31) {
                put("UWB 超宽带", pm.hasSystemFeature(PackageManager.FEATURE_UWB))
            }
            put("USB Host (OTG)", pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST))
            put("红外遥控", pm.hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR))
            put("GPS 定位", pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))
            put("Vulkan 计算", pm.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_COMPUTE))
        }

        return JSONObject().apply {
            put("activeType", activeType)
            put("downMbps", downMbps)
            put("upMbps", upMbps)
            put("isMetered", isMetered)
            put("isValidated", isValidated)
            put("ipv4", ipv4)
            put("ipv6", ipv6)
            put("traffic", liveTraffic)
            put("features", features)
        }
    }

    // ================= Sensors =================
    private fun readSensorSummary(context: Context): JSONObject {
        val sm = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val list = sm?.getSensorList(Sensor.TYPE_ALL) ?: emptyList()

        val flags = JSONObject().apply {
            put("加速度计", hasSensor(sm, Sensor.TYPE_ACCELEROMETER))
            put("陀螺仪", hasSensor(sm, Sensor.TYPE_GYROSCOPE))
            put("磁力计(指南针)", hasSensor(sm, Sensor.TYPE_MAGNETIC_FIELD))
            put("光线传感器", hasSensor(sm, Sensor.TYPE_LIGHT))
            put("距离传感器", hasSensor(sm, Sensor.TYPE_PROXIMITY))
            put("气压计", hasSensor(sm, Sensor.TYPE_PRESSURE))
            put("重力传感器", hasSensor(sm, Sensor.TYPE_GRAVITY))
            put("线性加速度", hasSensor(sm, Sensor.TYPE_LINEAR_ACCELERATION))
            put("旋转矢量", hasSensor(sm, Sensor.TYPE_ROTATION_VECTOR))
            put("计步器", hasSensor(sm, Sensor.TYPE_STEP_COUNTER))
            put("环境温度", hasSensor(sm, Sensor.TYPE_AMBIENT_TEMPERATURE))
            put("相对湿度", hasSensor(sm, Sensor.TYPE_RELATIVE_HUMIDITY))
        }

        // The catalog is built from the sensor list on the first call only, while totalCount and
        // flags are recomputed every time.
        val catalogJson = cachedSensorCatalogJson ?: run {
            JSONArray().apply {
                // 详细传感器目录（取最多64个）
                for (s in list.take(64)) {
                    put(JSONObject().apply {
                        put("name", s.name ?: "")
                        put("vendor", s.vendor ?: "")
                        // Rounds to two decimals: 0.456 mA becomes 45.6, then 46, then 0.46.
                        put("powerMa", (s.power * 100.0).roundToInt() / 100.0)
                        put("maxRange", (s.maximumRange * 100.0).roundToInt() / 100.0)
                        put("minDelayUs", s.minDelay)
                    })
                }
            }.also { cachedSensorCatalogJson = it }
        }

        return JSONObject().apply {
            // Counts every sensor, even though the catalog keeps at most 64.
            put("totalCount", list.size)
            put("flags", flags)
            put("live", LiveSensorMonitor.snapshotJson())
            put("catalog", catalogJson)
        }
    }

    private fun hasSensor(sm: SensorManager?, type: Int): Boolean {
        // Checks for a default sensor of the type. A null manager means false.
        return sm?.getDefaultSensor(type) != null
    }

    private fun parseFreqMhz(raw: String): Int? {
        // Only the first whitespace-separated token is parsed. Blank, non-numeric, zero or
        // negative input gives null.
        val t = raw.trim().split(Regex("\\s+")).firstOrNull()?.toLongOrNull() ?: return null
        if (t <= 0) return null
        // Guesses the unit from magnitude: 2400000000 is treated as Hz and gives 2400, 1800000 is
        // treated as kHz and gives 1800, and 800 is taken as MHz.
        return when {
            t > 10_000_000L -> (t / 1_000_000L).toInt()
            t > 10_000L -> (t / 1_000L).toInt()
            else -> t.toInt()
        }
    }

    /*
     * Collects hardware facts from sysfs files and Android build properties for a device report.
     * readLiveGpuMetrics tries Adreno KGSL nodes first, then vendor load counters, then generic
     * devfreq directories, and returns a JSONObject. readQuickPeakCpuMhz takes the highest current
     * core frequency. read combines the model, CPU, SoC, memory, ABI, OS, ROM and display helpers into
     * one AndroidDeviceInfo, and parseProcCpuInfo runs before readDetailedCores and getRawSoc because
     * both use its result.
     */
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
        freq = parseFreqMhz(readTextTrim("/sys/class/kgsl/kgsl-3d0/gpuclk")) ?: parseFreqMhz(readTextTrim("/sys/class/kgsl/kgsl-3d0/devfreq/cur_freq"))
        if (freq != null) {
            max = parseFreqMhz(readTextTrim("/sys/class/kgsl/kgsl-3d0/max_gpuclk")) ?: parseFreqMhz(readTextTrim("/sys/class/kgsl/kgsl-3d0/devfreq/max_freq"))
            min = parseFreqMhz(readTextTrim("/sys/class/kgsl/kgsl-3d0/devfreq/min_freq"))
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
            try { fallbackDirs?.forEach { dir -> if (freq != null) return@forEach; val cf = parseFreqMhz(readTextTrim("${dir.absolutePath}/cur_freq")); if (cf != null) { freq = cf; max = parseFreqMhz(readTextTrim("${dir.absolutePath}/max_freq")); min = parseFreqMhz(readTextTrim("${dir.absolutePath}/min_freq")); gov = readTextTrim("${dir.absolutePath}/governor"); source = "devfreq:${dir.name}" } } } catch (_: Exception) {}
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

    /*
     * Collects a one-shot snapshot of the device's hardware, software and runtime state and serializes
     * it as a single JSON string. The entry point first calls every section reader. It then derives
     * its own figures from the results: CPU frequency aggregates, ISA feature labels and sleep
     * statistics. Finally it assembles the root object section by section. The parsed CPU info feeds
     * both the per-core details and the ISA list, and the core list feeds the topology strings and the
     * frequency figures. Values a device lacks become empty strings or JSON null, and the cached
     * device info fills in empty topology and model strings.
     */
    /**
     * Result of CPU info parsing: coreArchMap maps an integer key to three strings, features holds
     * the flag words matched against the ISA table below, and hardwareLine holds one text line.
     */
    private data class CpuInfoParsed(
        val coreArchMap: Map<Int, Triple<String, String, String>>,
        val features: List<String>,
        val hardwareLine: String
    )

    /** One core as readDetailedCores finds it: frequencies in MHz, null when no source gives one. */
    private data class CoreInfo(
        val index: Int,
        val implementer: String,
        val part: String,
        val archName: String,
        val curMhz: Int?,
        val maxMhz: Int?,
        val minMhz: Int?,
        val governor: String,
        val online: Boolean,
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

    /*
     * An immutable data class that bundles one battery reading with its status codes and the
     * channel it was read through.
     */
    /**
     * Current, power and temperature are nullable, so a snapshot can exist without those values.
     */
    data class FastBatterySnapshot(
        val levelPct: Int,
        val isCharging: Boolean,
        val statusCode: Int,
        val healthCode: Int,
        val pluggedCode: Int,
        val technology: String,
        val voltageMv: Int,
        val currentMa: Int?,
        val absCurrentMa: Int?,
        val powerW: Double?,
        val tempC: Double?,
        val readChannel: String,
    )
}
