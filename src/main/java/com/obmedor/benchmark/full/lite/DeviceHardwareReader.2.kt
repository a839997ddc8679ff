/*
 * Reads the kernel's CPU description text and turns it into per-core identification, a list of
 * feature flags and a CPU name. parseProcCpuInfo walks the text one line at a time. It gathers the
 * implementer and part values for the current processor block and passes them to decodeArmCore
 * when that block ends. Core entries are keyed by processor index in the order they were seen,
 * while the features and the name come from the first usable occurrence.
 */
package com.obmedor.benchmark.full.lite

object DeviceHardwareReader {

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
}
