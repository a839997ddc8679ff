/*
 * Collects device hardware details as JSON: a per-camera summary built from Camera2
 * characteristics, and a report of Widevine DRM properties. The camera reader goes through every
 * camera id, works out megapixels, a 35 mm equivalent focal length and pixel pitch, and stores the
 * array in a volatile field so later calls skip the camera service. The DRM reader opens a
 * MediaDrm session only when the scheme is supported, reads each property on its own, and always
 * releases the session.
 */
package com.obmedor.benchmark.full.lite

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import android.util.SizeF
import java.util.Locale
import java.util.UUID
import kotlin.math.hypot
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

object DeviceHardwareReader {

    /**
     * Holds the first finished camera summary; once set, every later call returns this same array
     * instance.
     */
    @Volatile private var cachedCamerasJson: JSONArray? = null

    private fun readCameraSummary(context: Context): JSONArray {
        // The cached array is returned as is, so callers share it and any change they make to it
        // persists.
        cachedCamerasJson?.let { return it }
        val arr = JSONArray()
        val manager = try {
            context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        } catch (_: Exception) { cachedCamerasJson = arr; return arr }
        if (manager == null) return arr

        // If listing ids fails, the empty array is cached, so later calls also return it without
        // asking again.
        val ids = try { manager.cameraIdList } catch (_: Exception) { cachedCamerasJson = arr; return arr }
        for (id in ids) {
            try {
                val chars = manager.getCameraCharacteristics(id)
                val facing = when (chars.get(CameraCharacteristics.LENS_FACING)) {
                    CameraCharacteristics.LENS_FACING_FRONT -> "前置"
                    CameraCharacteristics.LENS_FACING_BACK -> "后置"
                    CameraCharacteristics.LENS_FACING_EXTERNAL -> "外置"
                    else -> "未知"
                }
                // 最大像素（从 JPEG 输出尺寸取）
                val map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                val jpegSizes = map?.getOutputSizes(ImageFormat.JPEG)
                // Picks the JPEG size with the largest pixel count, using a Long product to rule
                // out Int overflow.
                val biggest = jpegSizes?.maxByOrNull { it.width.toLong() * it.height }
                // Rounds to one decimal. For example, 4080×3072 is 12,533,760 pixels; times 10
                // gives 125.3, which rounds to 125, giving 12.5.
                val megaPixels = biggest?.let { (it.width.toDouble() * it.height / 1_000_000.0 * 10).roundToInt() / 10.0 } ?: 0.0
                val maxRes = biggest?.let { "${it.width}×${it.height}" } ?: ""

                // 光圈（用第一个）
                val apertures = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)
                val aperture = apertures?.firstOrNull()?.let { "f/%.2f".format(Locale.US, it) } ?: ""

                // 焦距（用第一个）
                val focals = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                val focalMm = focals?.firstOrNull()?.let { "%.1fmm".format(Locale.US, it) } ?: ""

                // 物理传感器尺寸 → 等效全画幅焦距
                val sensorSize: SizeF? = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                val sensorMm = sensorSize?.let { "%.1f×%.1fmm".format(Locale.US, it.width, it.height) } ?: ""
                // Scales the first focal length by 43.27 over the sensor diagonal, since 43.27 mm
                // is the diagonal of a 36×24 mm frame. For example, 5.6 mm on a 6.4×4.8 mm sensor
                // has an 8.0 mm diagonal, and 5.6 × 43.27 / 8 ≈ 30.3 rounds to 30.
                val equiv35 = if (focals != null && focals.isNotEmpty() && sensorSize != null && sensorSize.width > 0f && sensorSize.height > 0f) {
                    val diag = hypot(sensorSize.width.toDouble(), sensorSize.height.toDouble())
                    if (diag > 0.5) (focals[0] * (43.27 / diag)).roundToInt() else 0
                } else 0

                // 单像素尺寸（μm）
                val pixelArray: Size? = chars.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                // Pitch is the sensor width in µm divided by the pixel columns, rounded to two
                // decimals. For example, 6.4 mm over 8000 columns is 6400 / 8000 = 0.8 µm.
                val pixelUm = if (sensorSize != null && pixelArray != null && pixelArray.width > 0) {
                    (sensorSize.width.toDouble() * 1000.0 / pixelArray.width.toDouble() * 100).roundToInt() / 100.0
                } else 0.0

                // 硬件等级
                val hwLevel = when (chars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)) {
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEVEL_3 -> "LEVEL_3"
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL -> "FULL"
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED -> "LIMITED"
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY -> "LEGACY"
                    else -> "EXTERNAL"
                }

                // 最大数字变焦
                val maxZoom: Float = chars.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f

                // 闪光灯
                val flash = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true

                // OIS
                val stabilization = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)
                val ois = stabilization?.contains(CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON) == true

                // RAW
                val capabilities = chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                val raw = capabilities?.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW) == true

                // Only a camera whose characteristics were all read without an exception reaches
                // this point and adds an entry.
                arr.put(JSONObject().apply {
                    put("id", id)
                    put("facing", facing)
                    put("mp", megaPixels)
                    put("maxRes", maxRes)
                    put("aperture", aperture)
                    put("focalMm", focalMm)
                    put("equiv35mm", equiv35)
                    put("sensorMm", sensorMm)
                    put("pixelUm", pixelUm)
                    put("hwLevel", hwLevel)
                    put("maxZoom", (maxZoom * 10).roundToInt() / 10.0)
                    put("flash", flash)
                    put("ois", ois)
                    put("raw", raw)
                })
            } catch (_: Exception) {
                // 出错时跳过，继续枚举其他摄像头
            }
            // Stops after 12 entries. Cameras skipped by the catch don't count, because only
            // successful entries change the length.
            if (arr.length() >= 12) break
        }
        // The array is cached even when empty, so the enumeration runs once per process.
        cachedCamerasJson = arr
        return arr
    }

    /** 读取 Widevine DRM 属性 */
    private fun readWidevineDrm(): JSONObject {
        val out = JSONObject()
        val uuid = UUID(-1301668207276963122L, -6645017420763422227L) // Widevine scheme UUID
        var drm: android.media.MediaDrm? = null
        try {
            // An unsupported scheme returns only the supported flag, without ever creating a
            // session.
            if (!android.media.MediaDrm.isCryptoSchemeSupported(uuid)) {
                out.put("supported", false)
                return out
            }
            drm = android.media.MediaDrm(uuid)
            out.put("supported", true)
            // Each property is read in its own try, so one failing key leaves the others in place
            // with a default value.
            val level = try { drm.getPropertyString("securityLevel") } catch (_: Exception) { "未知" }
            out.put("securityLevel", level)
            val vendor = try { drm.getPropertyString("vendor") } catch (_: Exception) { "" }
            out.put("vendor", vendor)
            val version = try { drm.getPropertyString("version") } catch (_: Exception) { "" }
            out.put("version", version)
            val hdcp = try { drm.getPropertyString("maxHdcpLevel") } catch (_: Exception) { "" }
            out.put("maxHdcp", hdcp)
            val widevineSys = try { drm.getPropertyString("systemId") } catch (_: Exception) { "" }
            out.put("systemId", widevineSys)
        } catch (_: Exception) {
            // An error while creating the session marks the scheme unsupported, but it keeps any
            // properties already written to the object.
            out.put("supported", false)
        } finally {
            // Runs on every path, including the early return, when the session is still null.
            try { drm?.release() } catch (_: Exception) {}
        }
        return out
    }
}
