/*
 * Wraps another entry comparator and falls back to alphabetical ABI order only when that
 * comparator reports a tie.
 */
package com.obmedor.benchmark.full.lite

import java.util.Comparator

/** Tie-break equal-MHz groups by ABI name. */
internal class ArchTiebreakComparator(private val thenBy: Comparator<Map.Entry<ClusterKey, Int>>) : Comparator<Map.Entry<ClusterKey, Int>> {
    override fun compare(first: Map.Entry<ClusterKey, Int>, second: Map.Entry<ClusterKey, Int>): Int {
        val order = thenBy.compare(first, second)
        return if (order != 0) order else compareValues(first.key.arch, second.key.arch)
    }
}
