package am.appwise.reportingtool

import am.appwise.reportingtool.example.HostActivity
import am.appwise.reportingtool.view.activity.ReportBugActivity
import am.appwise.reportingtool.view.customView.DrawingView
import am.appwise.reportingtool.view.dialog.ReportingDialog
import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun startHost(): HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

/** Starts a host on a device with an accelerometer, so that initTool starts shake detection. */
fun startShakableHost(): ActivityController<HostActivity> = Robolectric.buildActivity(HostActivity::class.java).also {
    val sensorManager = it.get().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
}.setup()

/** Sends one accelerometer reading of g times gravity to this activity's sensor listeners. */
fun Activity.shake(g: Float = 3f) {
    val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
    shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), floatArrayOf(0f, 0f, g * SensorManager.GRAVITY_EARTH)).build())
    idle()
}

fun shownReportingDialog(host: HostActivity): ReportingDialog? =
        host.supportFragmentManager.fragments.filterIsInstance<ReportingDialog>().singleOrNull()

/** Opens the reporting dialog from the host, presses one of its rows and starts what it asked for. */
fun startReportFlow(row: Int): ReportBugActivity {
    val host = startHost()
    host.reportButton.performClick()
    idle()
    shownReportingDialog(host)!!.view!!.findViewById<View>(row).performClick()
    idle()
    val intent = shadowOf(host).nextStartedActivity
    return Robolectric.buildActivity(ReportBugActivity::class.java, intent).setup().get().also { idle() }
}

fun ReportBugActivity.shownFragment() = supportFragmentManager.findFragmentById(R.id.container)!!

fun ReportBugActivity.drawingView(): DrawingView = shownFragment().view!!.findViewById(R.id.screenshotImage)

fun ReportBugActivity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** A horizontal stroke across the drawing at y = 100. */
fun DrawingView.stroke() {
    listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 200f).forEach {
        dispatchTouchEvent(MotionEvent.obtain(0, 0, it.first, it.second, 100f, 0))
    }
}
