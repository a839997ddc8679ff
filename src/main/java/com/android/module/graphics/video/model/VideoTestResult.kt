/*
 * Holds the measurements of one codec test run: source and rendered dimensions, frame counts,
 * start times and durations, and per-frame sizes and DCT hashes keyed by frame index. It moves
 * between components as a Parcelable, and writeToParcel writes each list or map as a count
 * followed by its entries. The body accessors are second names over the same backing fields, so a
 * value set through setDecodeStartNanos is read back through startTimeNanos, getStartTimeNanos and
 * getStartNanos.
 */
package com.android.module.graphics.video.model

import android.os.Parcel
import android.os.Parcelable
import app.core.TypedParcelCreator

data class VideoTestResult(
    var testVideoMimeType: String,
    var testVideoWidth: Int,
    var renderVideoWidth: Int,
    var testVideoHeight: Int,
    var renderVideoHeight: Int,
    var frameTotal: Int,
    var durationUs: Long,
    var decodeFrameCount: Int,
    var encodeFrameCount: Int,
    var renderOutputFrameCount: Int,
    var testBeginTime: Long,
    var testDuration: Long,
    val renderBeginTime: Long,
    val renderDuration: Long,
    val checkedFrames: List<Int>,
    val testFrameSize: HashMap<Int, Long>,
    val renderFrameSize: HashMap<Int, Long>,
    val testDctFrameHash: HashMap<Int, Long>,
    val renderDctFrameHash: HashMap<Int, Long>,
    var memorySize: Long,
    var renderBitmapSize: Long,
    var delayMillis: Long,
) : Parcelable {

  /** The screens' and the codec pipeline's names for the fields above. */
  var frameCount: Int
    get() = frameTotal
    set(value) { frameTotal = value }
  var mimeType: String
    get() = testVideoMimeType
    set(value) { testVideoMimeType = value }
  var width: Int
    get() = testVideoWidth
    set(value) { testVideoWidth = value }
  var height: Int
    get() = testVideoHeight
    set(value) { testVideoHeight = value }
  /**
   * progress is the decoded frame count, so changing it also changes decodedCount() and the
   * parcelled decodeFrameCount.
   */
  var progress: Int
    get() = decodeFrameCount
    set(value) { decodeFrameCount = value }
  var startTime: Long
    get() = testBeginTime
    set(value) { testBeginTime = value }
  var memoryGb: Long
    get() = memorySize
    set(value) { memorySize = value }
  fun totalFrames() = frameTotal
  fun decodedCount() = decodeFrameCount
  fun setDecodedCount(count: Int) { decodeFrameCount = count }
  fun encodedCount() = encodeFrameCount
  fun setEncodedCount(count: Int) { encodeFrameCount = count }
  fun processedCount() = renderOutputFrameCount
  fun setProcessedCount(count: Int) { renderOutputFrameCount = count }
  fun renderFrameIndices() = checkedFrames
  fun startTimeNanos() = testBeginTime
  fun getStartTimeNanos() = testBeginTime
  /**
   * These overwrite testBeginTime and testDuration, which the default constructor fills with
   * System.nanoTime() and Long.MAX_VALUE.
   */
  fun setDecodeStartNanos(nanos: Long) { testBeginTime = nanos }
  fun setDecodeDurationNanos(nanos: Long) { testDuration = nanos }
  fun prerenderTimeUs() = durationUs
  /**
   * speedLevel reads memorySize, the same value memoryGb exposes. setSpeedScore and setFrameDelay
   * both write delayMillis, which getRetryDelay returns, so whichever call runs last decides the
   * value.
   */
  fun speedLevel() = memorySize
  fun setSpeedScore(score: Long) { delayMillis = score }
  fun setFrameDelay(delay: Long) { delayMillis = delay }
  fun getRetryDelay() = delayMillis
  /**
   * The decoded getters return the render maps and the plain getters return the test maps; each
   * returns the map object itself, so callers can add entries in place.
   */
  fun getDecodedFrameSizes() = renderFrameSize
  fun getDecodedFrameHashes() = renderDctFrameHash
  fun getFrameSizes() = testFrameSize
  fun getFrameHashes() = testDctFrameHash
  fun getTotalFrames() = frameTotal
  fun getEncodedFrames() = encodeFrameCount
  fun getName() = testVideoMimeType
  fun getStartNanos() = testBeginTime
  fun getDurationNanos() = testDuration
  fun setElapsedNanos(nanos: Long) { testDuration = nanos }
  /** The smallest frame drawn for the encoder, in pixels; 1 until one is drawn. */
  fun getMinPixels() = renderBitmapSize
  fun setMinPixels(pixels: Long) { renderBitmapSize = pixels }
  fun getPixelCount() = renderBitmapSize

  /**
   * Defaults are the H264 mime type, zero sizes, counts of 1, both begin times from
   * System.nanoTime() at construction, durations of Long.MAX_VALUE, and checked frames 60 through
   * 69. Those come from take(10) keeping the first ten values of 60..350, which sorted() leaves in
   * the same order.
   */
  constructor() : this(
      VideoTypes.H264.typeName,
      0,
      0,
      0,
      0,
      1,
      1,
      1,
      1,
      1,
      System.nanoTime(),
      Long.MAX_VALUE,
      System.nanoTime(),
      Long.MAX_VALUE,
      (60..350).toList().take(10).sorted(),
      hashMapOf(),
      hashMapOf(),
      hashMapOf(),
      hashMapOf(),
      12,
      1,
      2000)


  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      writeString(testVideoMimeType)
      writeInt(testVideoWidth)
      writeInt(renderVideoWidth)
      writeInt(testVideoHeight)
      writeInt(renderVideoHeight)
      writeInt(frameTotal)
      writeLong(durationUs)
      writeInt(decodeFrameCount)
      writeInt(encodeFrameCount)
      writeInt(renderOutputFrameCount)
      writeLong(testBeginTime)
      writeLong(testDuration)
      writeLong(renderBeginTime)
      writeLong(renderDuration)
      // The list goes out as its size and then each index, so the defaults write 10 followed by
      // 60, 61 and so on up to 69.
      writeInt(checkedFrames.size)
      checkedFrames.forEach {
        writeInt(it)
      }
      // Each map is written as its entry count and then key and value pairs. HashMap order is not
      // fixed, so the reader must rebuild the map by key, and an empty map writes only 0.
      writeInt(testFrameSize.size)
      testFrameSize.forEach {
        writeInt(it.key)
        writeLong(it.value)
      }
      writeInt(renderFrameSize.size)
      renderFrameSize.forEach {
        writeInt(it.key)
        writeLong(it.value)
      }
      writeInt(testDctFrameHash.size)
      testDctFrameHash.forEach {
        writeInt(it.key)
        writeLong(it.value)
      }
      writeInt(renderDctFrameHash.size)
      renderDctFrameHash.forEach {
        writeInt(it.key)
        writeLong(it.value)
      }
      writeLong(memorySize)
      writeLong(renderBitmapSize)
      writeLong(delayMillis)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    // The shared creator picks the parcelable type by its index
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val CREATOR: Parcelable.Creator<VideoTestResult> = TypedParcelCreator(2) as Parcelable.Creator<VideoTestResult>
  }

}
