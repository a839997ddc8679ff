/*
 * Builds per-core CPU records from sysfs cpufreq files, condenses them into two topology strings,
 * and turns a raw chip identifier into a display name. readDetailedCores first fills a per-policy
 * fallback pool, then reads each core's own files and uses the pool only when a value is missing.
 * buildTopologyStrings consumes that core list and needs each core's architecture name and max
 * MHz. getRawSoc picks an identifier from the first source that yields a specific value, and
 * resolveFriendlySoc cleans it and maps it to a friendly name.
 */
package com.obmedor.benchmark.full.lite

import android.os.Build
import java.util.Locale
import kotlin.math.roundToInt

// Reads per-core frequency and governor data, builds the CPU topology summary,
// and normalises raw SoC names.
object DeviceHardwareReader {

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

}
