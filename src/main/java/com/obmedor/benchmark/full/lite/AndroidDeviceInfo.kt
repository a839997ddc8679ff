/*
 * Holds a snapshot of device and hardware properties and turns it into one flat JSON string for a
 * benchmark result, with each property under its own key. Battery temperature is not stored here;
 * the caller passes it on each call.
 */
package com.obmedor.benchmark.full.lite

import org.json.JSONObject
import kotlin.math.roundToInt

data class AndroidDeviceInfo(
    val model: String,
    val modelSource: String,
    val soc: String,
    val rawSoc: String,
    val combinedName: String,
    val cores: Int,
    val cpuTopology: String,
    val coreModelsSummary: String,
    val ramTotalGb: Double,
    val abi: String,
    val androidVer: String,
    val romName: String,
    val screenPhys: String,
    val refreshHz: Int
) {
    fun toBenchJsonString(batteryTempC: Double?): String {
        // Each put returns the same JSONObject, which lets the keys chain onto one instance.
        val o = JSONObject()
            .put("device", combinedName)
            .put("model", model)
            .put("soc", soc)
            .put("rawSoc", rawSoc)
            .put("cores", cores)
            .put("cpuTopology", cpuTopology)
            .put("coreModels", coreModelsSummary)
            .put("ramTotalGB", ramTotalGb)
            .put("abi", abi)
            .put("androidVer", androidVer)
            .put("romName", romName)
            .put("screenPhys", screenPhys)
            .put("refreshHz", refreshHz)
        // Only plausible readings are included, rounded to one decimal place
        if (batteryTempC != null && batteryTempC > -20 && batteryTempC < 120) {
            // For example, 36.47 becomes 364.7, rounds to 365, then divides back to 36.5.
            o.put("batteryTempC", (batteryTempC * 10).roundToInt() / 10.0)
        }
        return o.toString()
    }
}
