/*
 * Keeps the latest reading of each watched sensor type in a concurrent map, which framework
 * callbacks fill once start has registered this object as a listener. snapshotJson can read that
 * map at any time and emits rounded vectors with their magnitude, plus scalars, skipping types
 * that never reported. start and stop are synchronized and guarded by isListening and
 * activeManager, so repeated calls return early, and stop unregisters every sensor at once. The
 * map is never cleared, so snapshots taken after stop still return the last values seen.
 */
package com.obmedor.benchmark.full.lite

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt
import kotlin.math.sqrt
import org.json.JSONObject

/**
 * Real-time sensor telemetry.
 *
 * Register once, read a snapshot as needed, unregister on stop.
 *
 * All values are rounded at snapshot time to 1-2 decimals.
 */
object LiveSensorMonitor : SensorEventListener {

    /**
     * Holds the manager used by start so that stop can unregister from the same instance.
     */
    @Volatile private var activeManager: SensorManager? = null

    /**
     * Volatile because snapshotJson, which is not synchronized, reads it.
     */
    @Volatile private var isListening: Boolean = false

    /**
     * Register a listener for each watched sensor. Listening is only reported
     * as active when at least one sensor was actually bound.
     */
    @Synchronized
    fun start(context: Context) {
        if (isListening) return
        // Without a sensor service the method returns before changing any state, so listening
        // stays false.
        val sm = (context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager) ?: return
        activeManager = sm
        var anyRegistered = false
        watchedTypes.forEach { type ->
            try {
                val sensor = sm.getDefaultSensor(type)
                // A missing sensor or a false result from registerListener leaves that type out;
                // the other types still register.
                if (sensor != null && sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)) {
                    anyRegistered = true
                }
            } catch (_: Exception) {}
        }
        // If nothing was bound, isListening stays false while activeManager stays set, so a later
        // start tries again and stop still unregisters.
        isListening = anyRegistered
    }

    @Synchronized
    fun stop() {
        if (!isListening && activeManager == null) return
        try { activeManager?.unregisterListener(this) } catch (_: Exception) {}
        activeManager = null
        isListening = false
    }

    override fun onSensorChanged(event: SensorEvent?) {
        val ev = event ?: return
        if (ev.values == null) return
        // Clone since ev.values is a reused buffer owned by the framework.
        valuesMap[ev.sensor.type] = ev.values.clone()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Sample the current sensor values into a JSON object. Missing sensors
     * produce missing keys (not zeroes).
     */
    fun snapshotJson(): JSONObject {
        val out = JSONObject()
        out.put("listening", isListening)

        putVec3(out, "accelerometer", Sensor.TYPE_ACCELEROMETER)
        putVec3(out, "gyroscope", Sensor.TYPE_GYROSCOPE)
        putVec3(out, "magnetometer", Sensor.TYPE_MAGNETIC_FIELD)
        putVec3(out, "gravity", Sensor.TYPE_GRAVITY)
        putVec3(out, "linearAccel", Sensor.TYPE_LINEAR_ACCELERATION)

        putScalar(out, "light", Sensor.TYPE_LIGHT)
        putScalar(out, "proximity", Sensor.TYPE_PROXIMITY)
        // Pressure keeps two decimals; every other scalar is rounded to one.
        putScalar(out, "pressure", Sensor.TYPE_PRESSURE, oneDecimal = false)
        putScalar(out, "stepCounter", Sensor.TYPE_STEP_COUNTER)
        putScalar(out, "ambientTemp", Sensor.TYPE_AMBIENT_TEMPERATURE)
        putScalar(out, "humidity", Sensor.TYPE_RELATIVE_HUMIDITY)

        return out
    }

    private val watchedTypes = intArrayOf(
        Sensor.TYPE_ACCELEROMETER,
        Sensor.TYPE_GYROSCOPE,
        Sensor.TYPE_MAGNETIC_FIELD,
        Sensor.TYPE_GRAVITY,
        Sensor.TYPE_LINEAR_ACCELERATION,
        Sensor.TYPE_LIGHT,
        Sensor.TYPE_PROXIMITY,
        Sensor.TYPE_PRESSURE,
        Sensor.TYPE_STEP_COUNTER,
        Sensor.TYPE_AMBIENT_TEMPERATURE,
        Sensor.TYPE_RELATIVE_HUMIDITY
    )

    /**
     * Example: 9.8066 times 100 is 980.66, which rounds to 981 and gives 9.81.
     */
    private fun roundTwo(v: Float): Double = (v * 100.0).roundToInt() / 100.0
    private fun roundOne(v: Float): Double = (v * 10.0).roundToInt() / 10.0

    private val valuesMap = ConcurrentHashMap<Int, FloatArray>()

    private fun putVec3(out: JSONObject, name: String, type: Int) {
        val v = valuesMap[type] ?: return
        // Readings with fewer than three components are skipped rather than padded.
        if (v.size < 3) return
        // The magnitude uses the unrounded floats, e.g. (3, 4, 0) gives 5.0.
        val mag = sqrt((v[0] * v[0] + v[1] * v[1] + v[2] * v[2]).toDouble())
        out.put(name, JSONObject().apply {
            put("x", roundTwo(v[0]))
            put("y", roundTwo(v[1]))
            put("z", roundTwo(v[2]))
            put("mag", (mag * 100.0).roundToInt() / 100.0)
        })
    }

    private fun putScalar(out: JSONObject, name: String, type: Int, oneDecimal: Boolean = true) {
        val v = valuesMap[type] ?: return
        if (v.isEmpty()) return
        out.put(name, if (oneDecimal) roundOne(v[0]) else roundTwo(v[0]))
    }
}
