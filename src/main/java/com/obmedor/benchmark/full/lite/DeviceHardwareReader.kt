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

}
