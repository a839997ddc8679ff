/*
 * Prepares a decoder for a video asset. The constructor opens the asset in a MediaExtractor,
 * selects the first video track and fills in missing clip length fields in the shared result. It
 * then adjusts the track format and creates a MediaCodec for the track's MIME type. Extractor
 * errors are logged and codec creation errors go to onError, which can leave an empty format or a
 * null decoder.
 */
package app.media

import android.content.res.AssetFileDescriptor
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.os.HandlerThread
import com.android.module.graphics.video.VideoEditingWithSurfaceActivity
import com.android.module.graphics.video.model.VideoTestResult
import com.android.module.graphics.video.model.VideoTypes
import java.util.Objects

class VideoDecoder(
    act: VideoEditingWithSurfaceActivity,
    fd: AssetFileDescriptor,
    val result: VideoTestResult,
    val callback: Dispatcher
) {
    companion object {
        const val DEFAULT_TRACK = 0
    }

    /**
     * Volatile so that a change made on one thread is seen by other threads.
     */
    @Volatile
    var stopped = false

    @Volatile
    var released = false

    var outputFormat: MediaFormat? = null
    var inputEos = false
    var outputEos = false
    var inputIndex = 0
    var outputIndex = 0

    val extractor: MediaExtractor = MediaExtractor()
    /**
     * Build fingerprint substrings; a device matching any entry gets another color format for
     * 1080p H.264.
     */
    val problemFingerprints = arrayOf(
        "Xiaomi/cas/cas:10",
        "Xiaomi/elish/elish:11/"
    )

    /**
     * The handler thread starts as soon as the decoder object is constructed.
     */
    val thread = HandlerThread("z0").apply {
        start()
    }

    val format: MediaFormat
    var highResolution = false
    var decoder: MediaCodec? = null

    init {
        // Stays -1 when the asset has no track whose MIME starts with "video/".
        var trackIndex = -1
        try {
            extractor.setDataSource(fd.fileDescriptor, fd.startOffset, fd.declaredLength)
            val trackCount = extractor.trackCount
            // Only the first video track is used, and any later ones are ignored.
            for (index in 0 until trackCount) {
                val trackFormat = extractor.getTrackFormat(index)
                val mime = trackFormat.getString(MediaFormat.KEY_MIME)
                if (mime != null && mime.startsWith("video/")) {
                    trackFormat.toString()
                    trackIndex = index
                    break
                }
            }
            if (trackIndex < 0) {
                callback.onLog(fd.fileDescriptor.toString())
                Objects.toString(fd.fileDescriptor)
            }
            extractor.selectTrack(trackIndex)
        } catch (e: Exception) {
            callback.onLog(fd.fileDescriptor.toString())
        }

        // If the track format cannot be read, an empty MediaFormat is used, so every containsKey
        // check below fails.
        format = try {
            extractor.getTrackFormat(trackIndex)
        } catch (e: Throwable) {
            MediaFormat()
        }

        // Fall back to a default clip length when the result carries none
        if (result.frameTotal < 2 || result.durationUs < 2L) {
            // Frames are derived as microseconds × fps / 1,000,000. For example, 10,000,000 µs at
            // 30 fps gives 300. If either key is missing, 446 stays.
            var frames = 446
            result.frameTotal = 446
            result.durationUs = 15100000L
            try {
                val frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE)
                val duration = format.getLong(MediaFormat.KEY_DURATION)
                frames = (duration * frameRate / 1000L / 1000.0f).toInt()
            } catch (e: Exception) {
                result.durationUs = 15100000L
            }
            result.frameTotal = frames
        }

        // For 1080-tall video the bit rate becomes width × height × 4, for example 1920 × 1080 × 4
        // = 8,294,400.
        if (format.containsKey(MediaFormat.KEY_HEIGHT) && format.getInteger(MediaFormat.KEY_HEIGHT) == 1080) {
            highResolution = false
            val height = format.getInteger(MediaFormat.KEY_HEIGHT)
            format.setInteger(MediaFormat.KEY_BIT_RATE, format.getInteger(MediaFormat.KEY_WIDTH) * height * 4)
        }
        // For 2160-tall video the factor is 3, for example 3840 × 2160 × 3 = 24,883,200, and
        // highResolution is set.
        if (format.containsKey(MediaFormat.KEY_HEIGHT) && format.getInteger(MediaFormat.KEY_HEIGHT) == 2160) {
            highResolution = true
            val height = format.getInteger(MediaFormat.KEY_HEIGHT)
            format.setInteger(MediaFormat.KEY_BIT_RATE, format.getInteger(MediaFormat.KEY_WIDTH) * height * 3)
        }
        // These three keys are set on every format, including the empty fallback one.
        format.setInteger(MediaFormat.KEY_PRIORITY, 1)
        format.setInteger(MediaFormat.KEY_OPERATING_RATE, 32767)
        format.setInteger(MediaFormat.KEY_LATENCY, 0)

        // Devices in problemFingerprints get another output color format for 1080p H.264
        if (result.videoType == VideoTypes.H264.typeName && format.containsKey(MediaFormat.KEY_HEIGHT) && format.getInteger(MediaFormat.KEY_HEIGHT) == 1080) {
            // Matching is by substring of Build.FINGERPRINT. Every case other than a listed device
            // with 1080p H.264 gets the same default color format.
            if (problemFingerprints.any { Build.FINGERPRINT.contains(it) }) {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 2135181448)
            } else {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 2135033992)
            }
        } else {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 2135033992)
        }

        // When the format has no MIME, the codec type comes from result.videoType: H.264 maps to
        // "video/avc" and any other type maps to "video/hevc".
        val mime = format.getString(MediaFormat.KEY_MIME)
            ?: if (result.videoType == VideoTypes.H264.typeName) "video/avc" else "video/hevc"
        try {
            // On failure the error is passed to onError and decoder stays null, so users of
            // decoder must check for null.
            decoder = MediaCodec.createDecoderByType(mime)
        } catch (e: Exception) {
            callback.onError(e)
        }
    }
}
