/*
 * Builds the topology label from the core count, the ABI and an optional frequency suffix.
 */
package com.obmedor.benchmark.full.lite

import java.util.Locale

/**
 * Formats one topology entry as "1×arm64-v8a@2.85GHz", "2×arm64-v8a@800MHz",
 * or without a frequency label when the bucket is unknown.
 */
internal val TopologyEntryFormatter = { (key, count): Map.Entry<ClusterKey, Int> ->
    val mhzLabel = when {
        // Buckets of 1000 MHz or more print as GHz with two decimals, e.g. 2850 becomes @2.85GHz;
        // Locale.US keeps the dot as the separator.
        key.bucketMhz >= 1000 -> "@%.2fGHz".format(Locale.US, key.bucketMhz / 1000.0)
        key.bucketMhz > 0 -> "@${key.bucketMhz}MHz"
        else -> ""
    }
    "${count}×${key.arch}$mhzLabel"
}
