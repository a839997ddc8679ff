package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import java.io.ByteArrayOutputStream
import kotlin.math.PI
import kotlin.math.cos

/** Turns decoded video images into bitmaps and bitmaps into 64-bit DCT hashes. */
object ByteCodec {
    /** A YUV_420_888 image as a bitmap, through NV21 and JPEG; null for other formats. */
    @JvmStatic
    fun toBitmap(image: Image): Bitmap? {
        if (image.format != ImageFormat.YUV_420_888) return null
        val w = image.width
        val h = image.height
        val nv21 = ByteArray(w * h * 3 / 2)
        val (yPlane, uPlane, vPlane) = image.planes
        for (row in 0 until h) for (col in 0 until w) {
            nv21[row * w + col] = yPlane.buffer.get(row * yPlane.rowStride + col * yPlane.pixelStride)
        }
        for (row in 0 until h / 2) for (col in 0 until w / 2) {
            val out = w * h + row * w + col * 2
            nv21[out] = vPlane.buffer.get(row * vPlane.rowStride + col * vPlane.pixelStride)
            nv21[out + 1] = uPlane.buffer.get(row * uPlane.rowStride + col * uPlane.pixelStride)
        }
        val jpeg = ByteArrayOutputStream()
        YuvImage(nv21, ImageFormat.NV21, w, h, null).compressToJpeg(Rect(0, 0, w, h), 90, jpeg)
        return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())
    }

    /** Perceptual hash: the 8x8 lowest DCT terms of a 32x32 grey copy, each bit set above their mean. */
    @JvmStatic
    fun hashBitmap(bitmap: Bitmap?): Long {
        val small = Bitmap.createScaledBitmap(bitmap!!, 32, 32, true)
        val grey = Array(32) { y -> DoubleArray(32) { x ->
            val c = small.getPixel(x, y)
            0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)
        } }
        val terms = DoubleArray(64)
        for (u in 0 until 8) for (v in 0 until 8) {
            var sum = 0.0
            for (y in 0 until 32) for (x in 0 until 32) {
                sum += grey[y][x] * cos((2 * x + 1) * u * PI / 64) * cos((2 * y + 1) * v * PI / 64)
            }
            terms[u * 8 + v] = sum
        }
        val mean = terms.drop(1).average()
        var hash = 0L
        for (i in 0 until 64) if (terms[i] > mean) hash = hash or (1L shl i)
        return hash
    }
}
