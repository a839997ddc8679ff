/*
 * Holds an Android Context and nests an immutable data class that bundles one battery reading with
 * its status codes and the channel it was read through.
 */
package com.obmedor.benchmark.full.lite

import android.content.Context

class DeviceHardwareReader(private val context: Context) {

    /**
     * Current, power and temperature are nullable, so a snapshot can exist without those values.
     */
    data class FastBatterySnapshot(
        val levelPct: Int,
        val isCharging: Boolean,
        val statusCode: Int,
        val healthCode: Int,
        val pluggedCode: Int,
        val technology: String,
        val voltageMv: Int,
        val currentMa: Int?,
        val absCurrentMa: Int?,
        val powerW: Double?,
        val tempC: Double?,
        val readChannel: String,
    )
}
