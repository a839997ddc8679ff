package com.obmedor.benchmark.full.lite

/**
 * Composite key for CPU cluster bucketing: cores are grouped by ABI and
 * frequency bucket (in MHz).
 */
internal data class ClusterKey(val arch: String, val bucketMhz: Int)
