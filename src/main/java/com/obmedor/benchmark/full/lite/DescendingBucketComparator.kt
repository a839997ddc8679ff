/*
 * Sorts cluster entries by frequency bucket, highest MHz first, by swapping the operands passed to
 * compareValues.
 */
package com.obmedor.benchmark.full.lite

import java.util.Comparator

/** Order cluster buckets fastest→slowest. */
internal class DescendingBucketComparator : Comparator<Map.Entry<ClusterKey, Int>> {
    override fun compare(first: Map.Entry<ClusterKey, Int>, second: Map.Entry<ClusterKey, Int>) = compareValues(second.key.bucketMhz, first.key.bucketMhz)
}
