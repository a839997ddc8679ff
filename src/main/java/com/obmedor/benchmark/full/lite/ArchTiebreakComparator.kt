/*
 * Wraps another entry comparator and falls back to alphabetical ABI order only when that
 * comparator reports a tie.
 */
package com.obmedor.benchmark.full.lite

import java.util.Comparator

/** Tie-break equal-MHz groups by ABI name. */
internal class ArchTiebreakComparator(private val thenBy: Comparator<Map.Entry<ClusterKey, Int>>) : Comparator<Map.Entry<ClusterKey, Int>> {
    override fun compare(o: Map.Entry<ClusterKey, Int>, o1: Map.Entry<ClusterKey, Int>): Int {
        val c = thenBy.compare(o, o1)
        return if (c != 0) c else compareValues(o.key.arch, o1.key.arch)
    }
}
