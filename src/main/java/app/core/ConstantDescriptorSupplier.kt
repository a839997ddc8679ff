/*
 * Equality and hash depend only on scaleFactor, so two suppliers holding equal values compare
 * equal and hash alike.
 */
package app.core

/**
 * Supplies the same value whatever arguments are given.
 */
internal class ConstantDescriptorSupplier(val scaleFactor: StructuredConcurrency) :
    PooledImageProvider() {

    override fun createDescriptor(zoomScale: List<StructuredConcurrency>): StructuredConcurrency =
        scaleFactor

    override fun equals(other: Any?) =
        other is ConstantDescriptorSupplier && other.scaleFactor == scaleFactor

    override fun hashCode() = scaleFactor.hashCode()
}
