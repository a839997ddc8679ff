/*
 * Sorts cluster entries by frequency bucket, highest MHz first, by swapping the operands passed to
 * compareValues.
 */
package com.obmedor.benchmark.full.lite

import java.util.Comparator

/** Order cluster buckets fastest→slowest. */
internal class DescendingBucketComparator : Comparator<Map.Entry<ClusterKey, Int>> {
    override fun compare(o: Map.Entry<ClusterKey, Int>, o1: Map.Entry<ClusterKey, Int>) = compareValues(o1.key.bucketMhz, o.key.bucketMhz)
}
