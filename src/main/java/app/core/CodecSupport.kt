/*
 * Answers questions about the device's video codecs, screen size and memory, and reads and writes
 * small text files. Most checks start from listHardwareCodecs, which narrows the full codec list
 * to one video type, then test flags, names or the upper width and height limits of each codec's
 * video capabilities. supports4kOnDevice combines name matching through CodecNames with a
 * goldfish-codec count and a memory check from getTotalMemory. readTextOrDefault and writeText
 * share closeQuietly and swallow errors instead of throwing.
 */
package app.core

import android.app.ActivityManager
import android.content.Context
import android.graphics.Point
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecList
import android.os.Build
import android.view.Display
import android.view.WindowManager
import androidx.core.hardware.display.DisplayManagerCompat
import com.android.module.graphics.video.model.VideoTypes
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlin.math.max

object CodecSupport {

    /** Whether a hardware decoder of the type plays 4K (3840×2160) at [fps] frames a second (0: any rate). */
    fun supportsFps(types: VideoTypes, fps: Double): Boolean {
        // A null codec list, a codec without capabilities for types.typeName, or one without video
        // capabilities all count as no; encoders in the same list are skipped.
        return listHardwareCodecs(types)?.any { codec ->
            !codec.isEncoder && codec.getCapabilitiesForType(types.typeName)?.videoCapabilities?.let {
                if (fps > 0) it.areSizeAndRateSupported(3840, 2160, fps) else it.isSizeSupported(3840, 2160)
            } == true
        } ?: false
    }

    /**
     * Any non-encoder hardware codec of the type is enough; no size or rate is checked.
     */
    fun isHardwareDecodeSupported(types: VideoTypes): Boolean = listHardwareCodecs(types)?.any { !it.isEncoder } ?: false

    fun getEncoders(types: VideoTypes): List<MediaCodecInfo>? = listHardwareCodecs(types)?.filter { it.isEncoder }

    fun supportsQhd(types: VideoTypes): Boolean {
        // Unlike supportsFps this looks at every type each codec supports, not only
        // types.typeName, and counts encoders as well as decoders.
        return listHardwareCodecs(types)?.any { codec ->
            codec.supportedTypes?.any {
                val caps = codec.getCapabilitiesForType(it)
                caps?.videoCapabilities?.let { vidCaps ->
                    val width = vidCaps.supportedWidths?.upper ?: 0
                    val height = vidCaps.supportedHeights?.upper ?: 0
                    val pixels = width * height
                    val longerSide = max(width, height)
                    // Either orientation passes: 1440×2560 gives 3,686,400 pixels and a longer
                    // side of 2560, meeting both tests, while 3000×1000 has a longer side of 3000
                    // but only 3,000,000 pixels and fails.
                    if (pixels >= (2560 * 1440) && longerSide >= 2560) return@any true
                }
                false
            } ?: false
        } ?: false
    }

    fun supports4k(types: VideoTypes, emulator: Boolean): Boolean {
        val codecs = listHardwareCodecs(types)
        val supported = codecs?.any {
            it.supportedTypes?.any { type ->
                val cap = it.getCapabilitiesForType(type)
                cap?.videoCapabilities?.let { vidCaps ->
                    val width = vidCaps.supportedWidths?.upper ?: 0
                    val height = vidCaps.supportedHeights?.upper ?: 0
                    val pixels = width * height
                    val longerSide = max(width, height)
                    // 3840×2160 is 8,294,400 pixels and 2160×3840 also passes, while 4096×2000
                    // reaches only 8,192,000 pixels and fails.
                    if (pixels >= (3840 * 2160) && longerSide >= 3840) return@any true
                }
                false
            } ?: false
        } ?: false

        // With emulator set the goldfish count is skipped and the capability result stands.
        if (emulator) {
            return supported
        }

        // goldfish codecs come from the Android emulator
        val goldfishCount = codecs
            ?.count { Regex("c2.goldfish").containsMatchIn(it.name) }
            ?: 0

        // Two or more goldfish codecs override a positive capability result; a single one does
        // not.
        if (goldfishCount > 1) {
            return false
        }

        return supported
    }

    /**
     * Needs both a 4K-capable decoder and a 4K-capable encoder, told apart by name substring
     * rather than isEncoder, then applies the goldfish and memory gates.
     */
    fun supports4kOnDevice(context: Context?, types: VideoTypes): Boolean {
        var hasDecoder = false
        var hasEncoder = false

        val codecs = listHardwareCodecs(types)

        codecLoop@ for (codec in codecs ?: emptyList()) {
            if (CodecNames.matches(codec, "decoder") && !hasDecoder) {
                for (type in codec.supportedTypes ?: emptyArray()) {
                    val caps = codec.getCapabilitiesForType(type)
                    caps?.videoCapabilities?.let { vidCaps ->
                        val width = vidCaps.supportedWidths?.upper ?: 0
                        val height = vidCaps.supportedHeights?.upper ?: 0
                        val pixels = width * height
                        val longerSide = max(width, height)
                        if (pixels >= (3840 * 2160) && longerSide >= 3840) hasDecoder = true
                    }
                    // Leaves the outer loop as soon as both flags are set, since no later codec
                    // can change them.
                    if (hasDecoder && hasEncoder) break@codecLoop
                }
            }

            if (CodecNames.matches(codec, "encoder") && !hasEncoder) {
                for (type in codec.supportedTypes ?: emptyArray()) {
                    val caps = codec.getCapabilitiesForType(type)
                    caps?.videoCapabilities?.let { vidCaps ->
                        val width = vidCaps.supportedWidths?.upper ?: 0
                        val height = vidCaps.supportedHeights?.upper ?: 0
                        val pixels = width * height
                        val longerSide = max(width, height)
                        if (pixels >= (3840 * 2160) && longerSide >= 3840) hasEncoder = true
                    }
                    if (hasDecoder && hasEncoder) break@codecLoop
                }
            }
        }

        // Both gates only clear flags, so they run only when the loop found both kinds.
        if (hasDecoder && hasEncoder) {
            val goldfishCount = codecs
                ?.count { Regex("c2.goldfish").containsMatchIn(it.name) }
                ?: 0

            if (goldfishCount > 1) {
                hasDecoder = false
                hasEncoder = false
            }

            // require at least 4 GiB of RAM
            if (getTotalMemory(context) shr 30 < 4) {
                // Reached when total memory shifted right by 30 bits, that is whole GiB rounded
                // down, is below 4: 3.9 GiB gives 3 and fails.
                hasDecoder = false
                hasEncoder = false
            }
        }

        return hasDecoder && hasEncoder
    }

    fun hasDecoderFor(types: VideoTypes): Boolean {
        // Every decoder is counted, not only the regular set.
        val count = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos?.count { !it.isEncoder && types.typeName in it.supportedTypes } ?: 0
        // No hardware filter is applied here, so software decoders count; a null codec array gives
        // 0 and false.
        return count > 0
    }

    /**
     * Flushes and closes output before closing input; any exception is swallowed, and one thrown
     * by output skips closing input.
     */
    fun CodecSupport.closeQuietly(input: FileInputStream?, output: OutputStream?) {
        try {
            output?.flush()
            output?.close()
            input?.close()
        } catch (e: Exception) {
        }
    }

    fun listHardwareCodecs(types: VideoTypes): ArrayList<MediaCodecInfo>? {
        val infos = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
        if (infos != null) {
            val list = ArrayList<MediaCodecInfo>()
            for (info in infos) {
                // On API 29 and later only hardware-accelerated codecs are kept; below that every
                // codec supporting the type is kept. Null only when codecInfos is null, otherwise
                // possibly empty.
                val matchesHardware = if (Build.VERSION.SDK_INT >= 29) {
                    info.isHardwareAccelerated
                } else {
                    true // isHardwareAccelerated needs API 29
                }

                if ((types.typeName in info.supportedTypes) && matchesHardware) {
                    list.add(info)
                }
            }
            return list
        }
        return null
    }

    // Picks the YUV color format to use for AVC from the vendor codecs present
    fun getAvcVendorCode(): Int {
        val list = listHardwareCodecs(VideoTypes.H264)

        // Families are tried in order and the first found wins, with COLOR_FormatYUV420Flexible as
        // the fallback. Most branches need more than one match, for example a decoder and an
        // encoder: a list with only c2.qti.avc.decoder counts 1 and moves on. Matching is a
        // case-insensitive substring test, so longer names containing a pattern count too.
        return if ((list?.count {
                CodecNames.matches(it, "c2.qti.avc.decoder") ||
                        CodecNames.matches(it, "c2.qti.avc.encoder")
            } ?: 0) > 1
        ) CodecCapabilities.COLOR_FormatYUV420Flexible
        else if ((list?.count {
                CodecNames.matches(it, "c2.mtk.avc.decoder") ||
                        CodecNames.matches(it, "c2.mtk.avc.encoder")
            } ?: 0) > 1
        ) CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
        else if ((list?.count {
                CodecNames.matches(it, "c2.exynos.h264.decoder") ||
                        CodecNames.matches(it, "c2.exynos.h264.encoder")
            } ?: 0) > 1
        ) CodecCapabilities.COLOR_FormatYUV420Flexible
        else if ((list?.count {
                CodecNames.matches(it, "c2.intel.avc.decoder") ||
                        CodecNames.matches(it, "c2.intel.avc.encoder")
            } ?: 0) > 1
        ) CodecCapabilities.COLOR_FormatYUV420Flexible
        else if ((list?.count {
                CodecNames.matches(it, "c2.goldfish.h264.decoder") ||
                        CodecNames.matches(it, "c2.android.avc.encoder")
            } ?: 0) > 1
        ) CodecCapabilities.COLOR_FormatYUV420SemiPlanar
        else if ((list?.count {
                CodecNames.matches(it, "c2.nvidia.avc.encoder") ||
                        CodecNames.matches(it, "c2.nvidia.avc.decoder")
            } ?: 0) > 1
        ) CodecCapabilities.COLOR_FormatYUV420Planar
        else if ((list?.count {
                CodecNames.matches(it, "OMX.qcom.video.decoder.avc") ||
                        CodecNames.matches(it, "OMX.qcom.video.encoder.avc")
            } ?: 0) > 1
        ) CodecCapabilities.COLOR_FormatYUV420SemiPlanar
        else if ((list?.count {
                CodecNames.matches(it, "OMX.MTK.VIDEO.DECODER.AVC") ||
                        CodecNames.matches(it, "OMX.MTK.VIDEO.ENCODER.AVC")
            } ?: 0) > 1
        ) CodecCapabilities.COLOR_FormatYUV420Flexible
        else if ((list?.count {
                // The only branch that accepts a single matching codec.
                CodecNames.matches(it, "OMX.Exynos.AVC.Encoder")
            } ?: 0) > 0
        ) CodecCapabilities.COLOR_FormatYUV420SemiPlanar
        else if ((list?.count {
                CodecNames.matches(it, "OMX.hisi.video.decoder.avc") ||
                        CodecNames.matches(it, "OMX.hisi.video.encoder.avc")
            } ?: 0) > 1
        ) CodecCapabilities.COLOR_FormatYUV420Flexible
        else if ((list?.count {
                CodecNames.matches(it, "OMX.unisoc.video.decoder.avc") ||
                        CodecNames.matches(it, "OMX.unisoc.video.encoder.avc") ||
                        CodecNames.matches(it, "c2.unisoc.video.decoder.avc") ||
                        CodecNames.matches(it, "c2.unisoc.video.encoder.avc")
            } ?: 0) > 1
        ) CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
        // VDA
        else if ((list?.count {
                CodecNames.matches(it, "OMX.qcom.vda.avc") ||
                        CodecNames.matches(it, "OMX.qcom.vea.avc")
            } ?: 0) > 1
        ) CodecCapabilities.COLOR_FormatYUV420Planar
        else CodecCapabilities.COLOR_FormatYUV420Flexible
    }


    fun getFilesDirPath(context: Context): String {
        return context.filesDir.absolutePath
    }

    fun getScreenSize(context: Context?): Point {
        val size = Point()
        // A null context returns the Point at 0×0 rather than throwing.
        if (context == null) return size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowManager = context.getSystemService(WindowManager::class.java)
            // On API 30 and later the size comes from the maximum window metrics bounds, not from
            // a Display.
            val windowMetrics = windowManager.maximumWindowMetrics

            val bounds = windowMetrics.bounds

            size.x = bounds.width()
            size.y = bounds.height()
        } else {
            @Suppress("DEPRECATION")
            val display = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val displayManager = DisplayManagerCompat.getInstance(context)
                    val primaryDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY)

                    primaryDisplay?.let {
                        val displayContext = context.createDisplayContext(it)
                        displayContext.display
                    } ?: context.display
                } else {
                    // Below API 30 the window service's default display is used; any exception
                    // while getting it leaves display null.
                    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                    windowManager?.defaultDisplay
                }
            } catch (e: Exception) {
                null
            }

            // A null display leaves the Point at 0×0.
            display?.getRealSize(size)
        }

        return size
    }

    fun getTotalMemory(context: Context?): Long {
        // A null context or a service that is not an ActivityManager leaves manager null, so
        // getMemoryInfo is skipped and the fresh MemoryInfo's unfilled totalMem is returned;
        // exceptions yield 0.
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return try {
            ActivityManager.MemoryInfo().apply {
                manager?.getMemoryInfo(this)
            }.totalMem
        } catch (e: Exception) {
            0
        }
    }

    fun readTextOrDefault(
        filePath: String,
        default: String
    ): String {
        var input: FileInputStream? = null
        var output: ByteArrayOutputStream? = null

        return try {
            // A missing file returns default before any stream opens; the finally block still
            // runs, with both streams null.
            if (!File(filePath).exists()) return default

            input = FileInputStream(filePath)
            output = ByteArrayOutputStream()

            while (true) {
                val readByte = input.read()
                if (readByte == -1) break
                output.write(readByte)
            }
            // Bytes are decoded with the platform default charset; any exception while opening or
            // reading returns default instead.
            output.toString()
        } catch (e: Exception) {
            default
        } finally {
            closeQuietly(input, output)
        }
    }

    fun writeText(
        filePath: String,
        content: String
    ) {
        var output: FileOutputStream? = null

        try {
            // FileOutputStream replaces existing content; an IOException is dropped silently,
            // while other exceptions propagate after the stream is closed.
            output = FileOutputStream(filePath)
            output.write(content.toByteArray())
        } catch (e: IOException) {
        } finally {
            closeQuietly(null, output)
        }
    }

    /** How the capability checks above match codec names. */
    private object CodecNames {
        /**
         * Case-insensitive substring test, so "decoder" matches any codec whose name contains it
         * anywhere, such as c2.qti.avc.decoder.
         */
        fun matches(codec: MediaCodecInfo, name: String): Boolean = codec.name.contains(name, ignoreCase = true)
    }
}
