/*
 * Gathers battery, storage and thermal readings from Android system services and kernel sysfs
 * files, and packs them into a snapshot object or JSON. readFastBatterySnapshot is the core: it
 * probes sysfs battery paths once, then for each reading tries the cached sysfs path first and
 * falls back to the sticky ACTION_BATTERY_CHANGED broadcast or BatteryManager properties.
 * readBatteryInfo builds on that snapshot and adds average current, coulomb-counter charge,
 * capacity estimates, charge time and thermal state. The probe results and the design capacity are
 * cached in volatile fields, and each guard flag is set before its work runs, so both lookups run
 * at most once per process.
 */
package com.obmedor.benchmark.full.lite

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import java.io.File
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

object DeviceHardwareReader {

    // sysfs 路径只在首次快速采样时探测一次并缓存。
    @Volatile private var sysfsBatScanned = false
    /**
     * A null path means no candidate gave a number at probe time, so that reading always falls
     * back to system services.
     */
    @Volatile private var sysfsVoltPath: String? = null
    @Volatile private var sysfsCurrPath: String? = null
    @Volatile private var sysfsTempPath: String? = null

    // 厂商设计容量（mAh）缓存；null 表示尚未成功读取过
    @Volatile private var cachedDesignCapacityMah: Int? = null
    /**
     * Set before the reflective attempt, so a failed lookup is never retried and later calls
     * return the cached null.
     */
    @Volatile private var designCapChecked = false

    /** 通过 com.android.internal.os.PowerProfile 反射读取厂商标称容量，只尝试一次。 */
    private fun readDesignBatteryCapacityMah(context: Context): Int? {
        if (designCapChecked) return cachedDesignCapacityMah
        designCapChecked = true
        try {
            val cls = Class.forName("com.android.internal.os.PowerProfile")
            val inst = cls.getConstructor(Context::class.java).newInstance(context)
            val mah = cls.getMethod("getBatteryCapacity").invoke(inst)
            if (mah is Double) {
                val i = mah.roundToInt()
                // Only values from 500 to 30000 mAh are cached; a non-Double or out-of-range
                // result leaves the cache null.
                if (i in 500..30000) cachedDesignCapacityMah = i
            }
        } catch (_: Exception) {
            // 反射不可用时保持缓存值不变
        }
        return cachedDesignCapacityMah
    }

    /** 首次调用时扫描各常见 sysfs 路径，记录第一个能读出数值的作为协定通道。 */
    private fun probeBatterySysfsPaths() {
        if (sysfsBatScanned) return
        // The flag is set before probing, so paths are never re-probed, even when every candidate
        // failed.
        sysfsBatScanned = true
        val voltCands = arrayOf(
            "/sys/class/power_supply/battery/voltage_now",
            "/sys/class/power_supply/bms/voltage_now",
            "/sys/class/power_supply/max170xx_battery/voltage_now",
            "/sys/class/power_supply/Battery/voltage_now"
        )
        val currCands = arrayOf(
            "/sys/class/power_supply/battery/current_now",
            "/sys/class/power_supply/bms/current_now",
            "/sys/class/power_supply/max170xx_battery/current_now",
            "/sys/class/power_supply/Battery/current_now"
        )
        val tempCands = arrayOf(
            "/sys/class/power_supply/battery/temp",
            "/sys/class/power_supply/bms/temp",
            "/sys/class/power_supply/Battery/temp"
        )
        // Array order is priority: the first file whose trimmed text parses as a Long wins. A file
        // that exists but holds non-numeric text is skipped.
        sysfsVoltPath = voltCands.firstOrNull { readTextTrim(it).toLongOrNull() != null }
        sysfsCurrPath = currCands.firstOrNull { readTextTrim(it).toLongOrNull() != null }
        sysfsTempPath = tempCands.firstOrNull { readTextTrim(it).toLongOrNull() != null }
    }

    /** 统一电流口径：|raw| 超过阈值视为 uA 并换算为 mA，否则按 mA 处理。 */
    private fun normalizeCurrentMa(raw: Long, isCharging: Boolean): Int {
        val abs = kotlin.math.abs(raw)
        // Raw values above the threshold are taken as microamps. Example: discharging raw -450000
        // gives -450 mA, and charging raw 1800 stays 1800 mA. Charging raw 30000 exceeds 25000 and
        // becomes 30 mA.
        val threshold = if (isCharging) 25_000L else 6_000L
        return if (abs > threshold) (raw / 1000L).toInt() else raw.toInt()
    }

    /**
     * 低开销快速采样：电压、电流、温度逐项先读 sysfs，缺失时回退 BatteryManager / 粘性广播。
     */
    fun readFastBatterySnapshot(context: Context): FastBatterySnapshot {
        probeBatterySysfsPaths()
        // A null receiver returns the current sticky intent without registering anything. The
        // intent may be null, so every extra below has a default.
        val intent = context.registerReceiver(
            null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        // Scales the level to a percentage with integer division, for example level 128 of scale
        // 255 gives 50. A missing level or a zero scale gives -1.
        val levelPct = if (level >= 0 && scale > 0) level * 100 / scale else -1
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        val health = intent?.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) ?: -1
        val plugged = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        val technology = intent?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: ""
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING

        // 电压（mV）：sysfs 优先，缺失 / 越界时回退粘性广播
        var voltageMv = -1
        var voltageDirect = false
        sysfsVoltPath?.let { path ->
            readTextTrim(path).toLongOrNull()?.takeIf { it > 0 }?.let { v ->
                val mv = when {
                    // 3850000 uV becomes 3850 mV, and 3850 is kept as is. Values from 20001 to
                    // 100000 map to -1, so the broadcast value is used instead.
                    v > 100_000 -> (v / 1000).toInt() // uV → mV
                    v in 2_000L..20_000L -> v.toInt() // 已是 mV
                    else -> -1
                }
                if (mv in 2_000..20_000) {
                    voltageMv = mv
                    voltageDirect = true
                }
            }
        }
        // The broadcast voltage is used unchecked and stays -1 when there is no intent.
        if (voltageMv <= 0) {
            voltageMv = intent?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) ?: -1
        }

        // 实时电流（mA）：sysfs → BatteryManager HAL → null
        var currentMa: Int? = null
        var currentFromSysfs = false
        sysfsCurrPath?.let { path ->
            readTextTrim(path).toLongOrNull()?.takeIf { it != 0L }?.let {
                currentMa = normalizeCurrentMa(it, isCharging)
                currentFromSysfs = true
            }
        }
        if (currentMa == null) {
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
            val raw = try {
                // Int.MIN_VALUE marks a missing manager or a failed read. A zero is also rejected
                // on the next line.
                bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) ?: Int.MIN_VALUE
            } catch (_: Exception) { Int.MIN_VALUE }
            if (raw != Int.MIN_VALUE && raw != 0) {
                currentMa = normalizeCurrentMa(raw.toLong(), isCharging)
            }
        }

        // 电池温度（℃）：sysfs → 粘性广播 → null
        var tempC: Double? = null
        sysfsTempPath?.let { path ->
            readTextTrim(path).toDoubleOrNull()?.let {
                val c = when {
                    // Converts millidegrees or tenths to degrees: 31500 and 315 both become 31.5,
                    // and 31 stays 31. Results outside -10..100 are dropped, and the broadcast
                    // value is used.
                    it > 1000.0 -> it / 1000.0
                    it > 100.0 -> it / 10.0
                    else -> it
                }
                if (c in -10.0..100.0) tempC = (c * 10).roundToInt() / 10.0
            }
        }
        if (tempC == null) {
            val dec = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
                ?: Int.MIN_VALUE
            // The broadcast reports tenths of a degree, so 315 becomes 31.5.
            if (dec != Int.MIN_VALUE) tempC = dec / 10.0
        }

        // 电流绝对值（mA），用于功率计算
        val absCurrentMa = currentMa?.let { kotlin.math.abs(it) }
        val powerW = if (absCurrentMa != null && voltageMv > 0) {
            // Power uses the absolute current, so the sign of the charge direction does not
            // matter. Example: 450 mA at 3850 mV gives 1.7325 W, rounded to 1.7.
            val w = absCurrentMa * (voltageMv / 1000.0) / 1000.0
            (w * 10.0).roundToInt() / 10.0
        } else null

        // The label depends only on which voltage and current sources succeeded; the temperature
        // source does not affect it.
        val readChannel = when {
            voltageDirect && currentFromSysfs -> "sysfs 内核直读 (电压+电流)"
            voltageDirect -> "sysfs 电压直读 + Health HAL"
            currentFromSysfs -> "sysfs 电流直读 + 系统广播"
            else -> "Android Health HAL (SELinux受限)"
        }

        // Arguments are positional, so their order must match the FastBatterySnapshot constructor.
        return FastBatterySnapshot(
            levelPct,
            isCharging,
            status,
            health,
            plugged,
            technology,
            voltageMv,
            currentMa,
            absCurrentMa,
            powerW,
            tempC,
            readChannel
        )
    }

    /** 完整电池信息：在快速采样基础上补充平均电流、库仑计、容量估算、充电剩余时间与热状态。 */
    fun readBatteryInfo(context: Context): JSONObject {
        // Each call takes a fresh sample. Only the sysfs path probe is shared with earlier calls.
        val snap = readFastBatterySnapshot(context)
        val levelPct = snap.levelPct
        val tempC = snap.tempC
        val voltageMv = snap.voltageMv
        val currentMa = snap.currentMa
        val powerW = snap.powerW
        val status = snap.statusCode
        val health = snap.healthCode
        val plugged = snap.pluggedCode
        val technology = snap.technology
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager

        // 平均电流（mA）：BatteryManager HAL，与快速通道同一归一化口径
        val avgRaw = try {
            bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE) ?: Int.MIN_VALUE
        } catch (_: Exception) { Int.MIN_VALUE }
        // Uses the same microamp threshold rule as the instant current, keyed on the snapshot's
        // charging flag.
        val avgCurrentMa: Int? = if (avgRaw != Int.MIN_VALUE && avgRaw != 0)
            normalizeCurrentMa(avgRaw.toLong(), snap.isCharging) else null

        // 库仑计剩余电量（mAh）
        val chargeCounterUah = try {
            bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) ?: -1
        } catch (_: Exception) { -1 }
        // The counter is in microamps-hours, so 2000000 becomes 2000 mAh. Values of 10000 or less,
        // including the -1 failure value, give null.
        val remainMah: Int? = if (chargeCounterUah > 10000) chargeCounterUah / 1000 else null
        // The next lines estimate full capacity as remaining mAh × 100 ÷ level. For example, 2000
        // mAh at 40% gives 5000 mAh. A level below 5, or the -1 unknown level, gives null.
        val designMah: Int? = readDesignBatteryCapacityMah(context)
        // 满电容量估算：剩余 mAh ÷ 当前电量百分比
        val estFullMah: Int? = if (remainMah != null && levelPct in 5..100)
            (remainMah * 100.0 / levelPct).roundToInt() else null
        // 剩余充电时间（分钟，Android 9+；不可估时为 null）
        val chargeTimeRemain: Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val ms = bm?.computeChargeTimeRemaining() ?: -1L
                // Milliseconds are truncated to whole minutes, so 5430000 ms gives 90. Zero or
                // negative results mean no estimate and give null.
                if (ms > 0L) (ms / 60_000L).toInt() else null
            } catch (_: Exception) { null }
        } else null

        // 热状态（Android 10+）
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        val thermal = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The numbers 0 to 6 are the PowerManager THERMAL_STATUS levels from none to shutdown.
            // A null PowerManager falls through to "unknown".
            when (pm?.currentThermalStatus) {
                0 -> "正常 (无降频)"
                1 -> "轻度温升"
                2 -> "中度发热 (温和控频)"
                3 -> "严重过热 (性能降频)"
                4 -> "危急高温"
                5 -> "紧急热保护"
                6 -> "触发关机保护"
                else -> "未知"
            }
        } else "Android 10+ 支持"
        // A missing PowerManager reports false.
        val powerSave = pm?.isPowerSaveMode == true

        val statusStr = when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "充电中"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "放电中"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "未充电"
            BatteryManager.BATTERY_STATUS_FULL -> "已充满"
            else -> "未知"
        }
        // Any other plug type, including 0 for unplugged, is shown as running on battery.
        val pluggedStr = when (plugged) {
            BatteryManager.BATTERY_PLUGGED_AC -> "电源适配器"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "无线充电"
            else -> "电池供电"
        }
        val healthStr = when (health) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "良好"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
            BatteryManager.BATTERY_HEALTH_DEAD -> "老化"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "过压"
            BatteryManager.BATTERY_HEALTH_COLD -> "低温"
            else -> "未知"
        }

        // 沿用快速通道的读取通道说明
        val readChannel = snap.readChannel

        // Nullable readings are written as JSONObject.NULL, so every key is always present. The
        // voltage and level keys can hold -1.
        return JSONObject().apply {
            put("levelPct", levelPct)
            put("tempC", tempC ?: JSONObject.NULL)
            put("voltageMv", voltageMv)
            put("currentMa", currentMa ?: JSONObject.NULL)
            put("avgCurrentMa", avgCurrentMa ?: JSONObject.NULL)
            put("powerW", powerW ?: JSONObject.NULL)
            put("remainMah", remainMah ?: JSONObject.NULL)
            put("estFullMah", estFullMah ?: JSONObject.NULL)
            put("designMah", designMah ?: JSONObject.NULL)
            put("chargeTimeRemainMin", chargeTimeRemain ?: JSONObject.NULL)
            put("status", statusStr)
            put("plugged", pluggedStr)
            put("health", healthStr)
            put("technology", technology)
            put("thermalStatus", thermal)
            put("powerSaveMode", powerSave)
            put("readChannel", readChannel)
        }
    }

    /** 仅返回快速采样中的电池温度（℃）。 */
    fun readLiveBatteryTempC(context: Context): Double? =
        readFastBatterySnapshot(context).tempC

    /**
     * gb is the divisor for bytes, here 1024³, and sizes are rounded to one decimal place:
     * 64424509440 bytes gives 60.0. Any StatFs failure returns null.
     */
    private fun readStatDir(gb: Double, path: String): JSONObject? = try {
        val st = StatFs(path)
        val total = st.totalBytes
        val avail = st.availableBytes
        // Clamped so that reserved blocks never produce a negative used size.
        val used = (total - avail).coerceAtLeast(0L)
        if (total <= 0L) null else JSONObject().apply {
            put("path", path)
            put("totalGB", (total / gb * 10).roundToInt() / 10.0)
            put("usedGB", (used / gb * 10).roundToInt() / 10.0)
            put("availGB", (avail / gb * 10).roundToInt() / 10.0)
            put("usedPct", (used * 100.0 / total).roundToInt())
            put("blockSizeB", st.blockSizeLong)
        }
    } catch (_: Exception) { null }

    /** 数据区容量 + 系统分区；据总线线索判断 UFS / eMMC。 */
    private fun readStorageInfo(): JSONObject {
        val gb = 1024.0 * 1024.0 * 1024.0
        // An unreadable data partition still yields an object, so busHint can always be added to
        // it.
        val data = readStatDir(gb, Environment.getDataDirectory().path) ?: JSONObject()
        val system = readStatDir(gb, Environment.getRootDirectory().path)

        val bootDevice = getSysProp("ro.boot.bootdevice")
        // Order matters: a boot device name containing both "ufs" and "mmc" is reported as UFS.
        // The /sys/block checks apply only when the property names neither bus.
        val busHint = when {
            bootDevice.contains("ufshc", ignoreCase = true) ||
                bootDevice.contains("ufs", ignoreCase = true) -> "UFS 闪存 ($bootDevice)"
            bootDevice.contains("sdhci", ignoreCase = true) ||
                bootDevice.contains("mmc", ignoreCase = true) -> "eMMC 闪存 ($bootDevice)"
            File("/sys/block/sda").exists() -> "UFS / SCSI 块设备"
            File("/sys/block/mmcblk0").exists() -> "eMMC 块设备"
            bootDevice.isNotEmpty() -> bootDevice
            else -> "未知"
        }
        data.put("busHint", busHint)
        system?.let { data.put("systemPartition", it) }
        return data
    }

    /** 枚举 thermal_zone 节点：类型 → 当前温度（℃），最多 24 项。 */
    private fun readThermalZones(): JSONArray {
        val arr = JSONArray()
        // Scans zone indices 0 to 47 in order. A zone with no readable numeric temp is skipped
        // without ending the scan.
        for (i in 0..47) {
            val type = readTextTrim("/sys/class/thermal/thermal_zone$i/type")
            val raw = readTextTrim("/sys/class/thermal/thermal_zone$i/temp").toDoubleOrNull() ?: continue
            val c = when {
                raw > 1000.0 -> raw / 1000.0
                // The thresholds here differ from the battery ones: 450 becomes 45.0, but 120 is
                // kept as 120 degrees.
                raw > 150.0 -> raw / 10.0
                else -> raw
            }
            // Readings outside 5 to 120 °C, or zones with an empty type, are left out.
            if (c !in 5.0..120.0 || type.isEmpty()) continue
            arr.put(JSONObject().apply {
                put("name", type)
                put("tempC", (c * 10).roundToInt() / 10.0)
            })
            // Stops once 24 zones have been collected, so later indices are not read.
            if (arr.length() >= 24) break
        }
        return arr
    }
}
