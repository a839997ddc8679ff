package com.obmedor.benchmark.full.lite

/**
 * Formats one chipset model entry as "<count>×<model>", e.g. "22×MT6835".
 */
internal val ModelsSummaryFormatter = { (model, count): Map.Entry<String, Int> -> "${count}×$model" }
