/*
 * Describes one video clip: where it comes from (a path, Uri or asset descriptor), its formats and
 * size, and its play results, and carries it between components as a Parcelable. Several body
 * properties are second names for constructor fields, so a change made through either name shows
 * through both. writeToParcel writes the constructor fields in declaration order, and the reader
 * behind CREATOR must take them back in that same order.
 */
package com.android.module.graphics.video.model

import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.core.TypedParcelCreator

data class VideoSource(
    var videoId: Int,
    var videoName: String,
    var videoType: String,
    val videoMD5: String?,
    val videoPath: String?,
    val videoUri: Uri?,
    val videoAsset: AssetFileDescriptor?,
    val videoSuffix: String?,
    val videoFormat: String?,
    val audioFormat: String?,
    val screenResolution: Long,
    var videoResolution: String?,
    val videoWidth: Int,
    val videoHeight: Int,
    var playState: Int,
    val playDuration: Double,
    var playFrames: Int,
    var playFps: Float,
    val modeScore: Float,
    val qualityScore: Float,
    var timeout: Boolean,
) : Parcelable {

  /** The screens' names for the fields above. */
  var type: Int
    get() = videoId
    set(value) { videoId = value }
  var fileName: String
    get() = videoName
    set(value) { videoName = value }
  var resolution: String?
    get() = videoResolution
    set(value) { videoResolution = value }
  var fps: Float
    get() = playFps
    set(value) { playFps = value }

  /**
   * Both helpers read through the aliases above, so they reflect any later write to
   * videoResolution or videoName.
   */
  fun resolutionLabel() = resolution
  fun assetPath() = fileName

  /** Set once the player has prepared this source. */
  var prepared = false

  enum class PlayState {
    PERFECT,
    NO_AUDIO,
    NO_VIDEO,
    NOT_SUPPORT,
  }

  enum class VideoResolution(var alias: String) {
    V_1080P("1080P"),
    V_2K("2K"),
    V_4K("4K"),
    V_8K("8K"),
  }

  /**
   * The no-argument form sets text fields to empty strings (MD5 and path too, not null), numbers
   * to zero, Uri and asset to null, and timeout to false.
   */
  constructor() : this(
      0, "", "", "", "",
      null, null, "", "",
      "", 0, "", 0, 0,
      0, 0.0, 0, 0f, 0f, 0f, false)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      // Values go out in constructor order; any change, addition or reordering here must be
      // matched on the reading side, or every later value is read at the wrong position.
      writeInt(videoId)
      writeString(videoName)
      writeString(videoType)
      writeString(videoMD5)
      writeString(videoPath)
      writeParcelable(videoUri, flags)
      writeParcelable(videoAsset, flags)
      writeString(videoSuffix)
      writeString(videoFormat)
      writeString(audioFormat)
      writeLong(screenResolution)
      writeString(videoResolution)
      writeInt(videoWidth)
      writeInt(videoHeight)
      writeInt(playState)
      writeDouble(playDuration)
      writeInt(playFrames)
      writeFloat(playFps)
      writeFloat(modeScore)
      writeFloat(qualityScore)
      // The flag is stored as an int, 1 for true and 0 for false.
      writeInt(if (timeout) 1 else 0)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    // The shared creator picks the parcelable type by its index
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val CREATOR: Parcelable.Creator<VideoSource> = TypedParcelCreator(1) as Parcelable.Creator<VideoSource>
  }

}
