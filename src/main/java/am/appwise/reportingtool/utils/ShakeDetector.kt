/*
 * Listens to the accelerometer and tells the listener when a reading is strong enough to be a
 * shake. A device without an accelerometer never reports one.
 */
package am.appwise.reportingtool.utils

import am.appwise.reportingtool.listeners.OnShakeListener
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.support.v7.app.AppCompatActivity

class ShakeDetector(private val activity: AppCompatActivity, private val onShakeListener: OnShakeListener) :
        SensorEventListener {

    fun start(sensorManager: SensorManager) {
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // The acceleration in g, gravity included: about 1 at rest.
        val (x, y, z) = event.values
        val gForce = Math.sqrt((x * x + y * y + z * z).toDouble()) / SensorManager.GRAVITY_EARTH
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            onShakeListener.onShake(activity)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        private const val SHAKE_THRESHOLD_GRAVITY = 2.7
    }
}
