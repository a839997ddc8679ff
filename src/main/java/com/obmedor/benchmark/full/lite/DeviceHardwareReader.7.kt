/*
 * Collects a device's static hardware facts into org.json objects: graphics API levels, hardware
 * video codecs and audio properties; the active network with its bandwidth, local IPs and feature
 * flags; and a sensor summary with a capped catalog. readConnectivityInfo combines readLocalIps,
 * readLiveTraffic and PackageManager feature checks, while readSensorSummary combines hasSensor
 * flags, a LiveSensorMonitor snapshot and the catalog. The graphics/codec object and the sensor
 * catalog are built once and kept in volatile fields. Network data, sensor flags and the live
 * snapshot are read fresh on every call. Exceptions from the codec, network and interface queries
 * are caught, so the defaults stay in place.
 */
package com.obmedor.benchmark.full.lite

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaCodecList
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

object DeviceHardwareReader {
    @Volatile
    private var cachedGraphicsStaticJson: JSONObject? = null
    @Volatile
    private var cachedSensorCatalogJson: JSONArray? = null

    /** 读取图形 API、硬件编解码与音频特性（结果缓存） */
    private fun readGraphicsAndCodecs(context: Context): JSONObject {
        // Once cached, callers get the same JSONObject instance back, and none of the system
        // services below are queried again.
        cachedGraphicsStaticJson?.let { return it }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val glStr = am.deviceConfigurationInfo.glEsVersion ?: "Unknown"

        val pm = context.packageManager
        var vulkanVer = "不支持"
        var vulkanLevel = -1
        var dEQP = ""
        val features = pm.systemAvailableFeatures
        for (fea in features) {
            if (fea.name == PackageManager.FEATURE_VULKAN_HARDWARE_VERSION) {
                val v = fea.version
                // Unpacks the feature version as 10 bits major, 10 bits minor and 12 bits patch:
                // 0x401000 gives major 1, minor 1, patch 0, which is "Vulkan 1.1.0". If the
                // feature is absent, the default string stays.
                val major = (v shr 22) and 0x3FF
                val minor = (v shr 12) and 0x3FF
                val patch = v and 0xFFF
                vulkanVer = "Vulkan ${major}.${minor}.${patch}"
            } else if (fea.name == PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL) {
                // Stays -1 when the device does not declare the hardware level feature.
                vulkanLevel = fea.version
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                fea.name == "android.software.vulkan.deqp.level"
            ) {
                // The dEQP level packs year << 16, month << 8 and day, so 0x07E30301 formats as
                // "2019-03-01". Below Android R, or without the feature, the value stays empty.
                val date = fea.version
                val year = (date shr 16) and 0xFFFF
                val month = (date shr 8) and 0xFF
                val day = date and 0xFF
                dEQP = String.format(Locale.US, "%04d-%02d-%02d", year, month, day)
            }
        }

        // 探查硬件加速编解码能力 (AVC, HEVC, VP8, VP9, AV1, MPEG-4)
        val codecTypes = JSONObject()
        val codecEncoders = JSONObject()
        val supportedHwCodecNames = JSONArray()
        val formats = listOf(
            "H.264 (AVC)" to "video/avc",
            "H.265 (HEVC)" to "video/hevc",
            "VP8" to "video/x-vnd.on2.vp8",
            "VP9" to "video/x-vnd.on2.vp9",
            "AV1" to "video/av01",
            "MPEG-4" to "video/mp4v-es",
        )
        try {
            // REGULAR_CODECS limits the scan to codecs suitable for normal playback and encoding.
            // Each format is checked against every codec, so a format's flags end up true if any
            // hardware codec matches it.
            val list = MediaCodecList(MediaCodecList.REGULAR_CODECS)
            val codecsInfos = list.codecInfos
            for ((name, mime) in formats) {
                var decoderHw = false
                var encoderHw = false
                for (info in codecsInfos) {
                    val types = info.supportedTypes
                    for (type in types) {
                        if (type.equals(mime, ignoreCase = true)) {
                            val isHw = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                info.isHardwareAccelerated
                            } else {
                                // Fallback heuristic for API < 29
                                val lName = info.name.lowercase()
                                // Before API 29 there is no isHardwareAccelerated, so the check
                                // goes by name: "OMX.google.foo" or any name containing "sw"
                                // counts as software, and anything else counts as hardware.
                                !lName.startsWith("omx.google.") &&
                                    !lName.startsWith("c2.android.") &&
                                    !lName.contains("sw")
                            }
                            if (isHw) {
                                if (info.isEncoder) {
                                    encoderHw = true
                                } else {
                                    decoderHw = true
                                }
                                // Stops listing after 16 entries, but the decode/encode flags keep
                                // updating past that limit.
                                if (supportedHwCodecNames.length() < 16) {
                                    supportedHwCodecNames.put("${info.name} (${if (info.isEncoder) "编" else "解"} · $name)")
                                }
                            }
                            // Leaves this codec's type list after the first MIME match, so one
                            // codec adds at most one name per format.
                            break
                        }
                    }
                }
                // If MediaCodecList throws partway through, only the formats finished so far have
                // entries in these maps.
                codecTypes.put(name, decoderHw)
                codecEncoders.put(name, encoderHw)
            }
        } catch (e: Exception) {
            // Ignore MediaCodec failures
        }

        // 探查音频延迟、采样率与Pro音频特性
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // A missing AudioManager or an undefined property gives an empty string, not a number.
        val sampleRate = audioManager?.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE) ?: ""
        val framesPerBuffer = audioManager?.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER) ?: ""
        val isLowLatency = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)
        val isProAudio = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO)

        return JSONObject().apply {
            put("glesNativeVersion", "OpenGL ES $glStr")
            put("vulkanVersion", vulkanVer)
            put("vulkanLevel", vulkanLevel)
            put("vulkanDeqp", dEQP)
            put("widevine", readWidevineDrm())
            put("hwVideoDecode", codecTypes)
            put("hwVideoEncode", codecEncoders)
            put("hwCodecNames", supportedHwCodecNames)
            put("audio", JSONObject().apply {
                put("sampleRateHz", sampleRate)
                put("framesPerBuffer", framesPerBuffer)
                put("lowLatency", isLowLatency)
                put("proAudio", isProAudio)
            })
        }.also { cachedGraphicsStaticJson = it }
    }

    // ================= Network & Hardware Features =================
    private fun readLocalIps(): Pair<String, String> {
        var ipv4 = ""
        var ipv6 = ""
        try {
            // A null enumeration returns two empty strings right away.
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return Pair("", "")
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                // 跳过 loopback 回环与未开启的接口
                if (!networkInterface.isUp || networkInterface.isLoopback) continue
                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val addr = addresses.nextElement()
                    if (addr.isLoopbackAddress) continue
                    if (addr is Inet4Address) {
                        // Only the first non-loopback IPv4 address in enumeration order is kept.
                        // Later interfaces cannot overwrite it.
                        if (ipv4.isEmpty()) {
                            ipv4 = addr.hostAddress ?: ""
                        }
                    } else if (addr is Inet6Address) {
                        // A link-local address such as fe80::1%wlan0 is skipped. For addresses
                        // that are kept, any "%scope" suffix is removed.
                        if (ipv6.isEmpty() && !addr.isLinkLocalAddress) {
                            // 链接本地不使用，多用全局单播或唯一本地 IPv6 地址
                            ipv6 = addr.hostAddress?.substringBefore('%') ?: ""
                        }
                    }
                }
            }
        } catch (e: Exception) {}
        // An exception during enumeration still returns whatever addresses were found before it.
        return Pair(ipv4, ipv6)
    }

    private fun readConnectivityInfo(context: Context): JSONObject {
        val pm = context.packageManager
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        var activeType = "未连接"
        var downMbps = 0
        var upMbps = 0
        var isMetered = false
        var isValidated = false
        try {
            val activeNetwork = cm?.activeNetwork
            // With no active network, the defaults remain: "not connected", 0 Mbps, unmetered,
            // unvalidated.
            val netCap = if (activeNetwork != null) cm?.getNetworkCapabilities(activeNetwork) else null
            if (netCap != null) {
                // The first matching transport wins, so a network that reports both Wi-Fi and VPN
                // transports is labeled Wi-Fi.
                activeType = when {
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "移动蜂窝网络"
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "有线以太网"
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN 隧道"
                    else -> "其他网络"
                }
                // Converts Kbps to whole Mbps with rounding: 1500 Kbps becomes 1.5 and then 2, and
                // 2499 becomes 2.
                downMbps = (netCap.linkDownstreamBandwidthKbps / 1000.0).roundToInt()
                upMbps = (netCap.linkUpstreamBandwidthKbps / 1000.0).roundToInt()
                // A network counts as metered whenever it lacks NOT_METERED, not only when it is
                // known to be metered.
                isMetered = !netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                isValidated = netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        } catch (e: Exception) {
            // ignore
        }

        // Local IPs and live traffic are gathered outside the try, so they are reported even when
        // the capability query fails.
        val (ipv4, ipv6) = readLocalIps()
        val liveTraffic = readLiveTraffic()

        val features = JSONObject().apply {
            put("NFC", pm.hasSystemFeature(PackageManager.FEATURE_NFC))
            put("NFC HCE 模拟卡", pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION))
            put("蓝牙 BLE", pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            put("Wi-Fi Direct", pm.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT))
            // Features added in later API levels are reported as false below that level, or left
            // out of the object entirely (face, UWB).
            put("Wi-Fi Aware", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) pm.hasSystemFeature(PackageManager.FEATURE_WIFI_AWARE) else false)
            put("指纹识别", pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put("人脸识别", pm.hasSystemFeature(PackageManager.FEATURE_FACE))
            }
            if (Build.VERSION.SDK_INT >= 31) {
                put("UWB 超宽带", pm.hasSystemFeature(PackageManager.FEATURE_UWB))
            }
            put("USB Host (OTG)", pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST))
            put("红外遥控", pm.hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR))
            put("GPS 定位", pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))
            put("Vulkan 计算", pm.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_COMPUTE))
        }

        return JSONObject().apply {
            put("activeType", activeType)
            put("downMbps", downMbps)
            put("upMbps", upMbps)
            put("isMetered", isMetered)
            put("isValidated", isValidated)
            put("ipv4", ipv4)
            put("ipv6", ipv6)
            put("traffic", liveTraffic)
            put("features", features)
        }
    }

    // ================= Sensors =================
    private fun readSensorSummary(context: Context): JSONObject {
        val sm = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val list = sm?.getSensorList(Sensor.TYPE_ALL) ?: emptyList()

        val flags = JSONObject().apply {
            put("加速度计", hasSensor(sm, Sensor.TYPE_ACCELEROMETER))
            put("陀螺仪", hasSensor(sm, Sensor.TYPE_GYROSCOPE))
            put("磁力计(指南针)", hasSensor(sm, Sensor.TYPE_MAGNETIC_FIELD))
            put("光线传感器", hasSensor(sm, Sensor.TYPE_LIGHT))
            put("距离传感器", hasSensor(sm, Sensor.TYPE_PROXIMITY))
            put("气压计", hasSensor(sm, Sensor.TYPE_PRESSURE))
            put("重力传感器", hasSensor(sm, Sensor.TYPE_GRAVITY))
            put("线性加速度", hasSensor(sm, Sensor.TYPE_LINEAR_ACCELERATION))
            put("旋转矢量", hasSensor(sm, Sensor.TYPE_ROTATION_VECTOR))
            put("计步器", hasSensor(sm, Sensor.TYPE_STEP_COUNTER))
            put("环境温度", hasSensor(sm, Sensor.TYPE_AMBIENT_TEMPERATURE))
            put("相对湿度", hasSensor(sm, Sensor.TYPE_RELATIVE_HUMIDITY))
        }

        // The catalog is built from the sensor list on the first call only, while totalCount and
        // flags are recomputed every time.
        val catalogJson = cachedSensorCatalogJson ?: run {
            JSONArray().apply {
                // 详细传感器目录（取最多64个）
                for (s in list.take(64)) {
                    put(JSONObject().apply {
                        put("name", s.name ?: "")
                        put("vendor", s.vendor ?: "")
                        // Rounds to two decimals: 0.456 mA becomes 45.6, then 46, then 0.46.
                        put("powerMa", (s.power * 100.0).roundToInt() / 100.0)
                        put("maxRange", (s.maximumRange * 100.0).roundToInt() / 100.0)
                        put("minDelayUs", s.minDelay)
                    })
                }
            }.also { cachedSensorCatalogJson = it }
        }

        return JSONObject().apply {
            // Counts every sensor, even though the catalog keeps at most 64.
            put("totalCount", list.size)
            put("flags", flags)
            put("live", LiveSensorMonitor.snapshotJson())
            put("catalog", catalogJson)
        }
    }

    private fun hasSensor(sm: SensorManager?, type: Int): Boolean {
        // Checks for a default sensor of the type. A null manager means false.
        return sm?.getDefaultSensor(type) != null
    }

    private fun parseFreqMhz(raw: String): Int? {
        // Only the first whitespace-separated token is parsed. Blank, non-numeric, zero or
        // negative input gives null.
        val t = raw.trim().split(Regex("\\s+")).firstOrNull()?.toLongOrNull() ?: return null
        if (t <= 0) return null
        // Guesses the unit from magnitude: 2400000000 is treated as Hz and gives 2400, 1800000 is
        // treated as kHz and gives 1800, and 800 is taken as MHz.
        return when {
            t > 10_000_000L -> (t / 1_000_000L).toInt()
            t > 10_000L -> (t / 1_000L).toInt()
            else -> t.toInt()
        }
    }

}
