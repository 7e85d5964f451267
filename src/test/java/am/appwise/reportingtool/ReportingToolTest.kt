package am.appwise.reportingtool

import am.appwise.reportingtool.view.customView.RoundedImageView
import am.appwise.reportingtool.view.fragment.ReportBugFragment
import am.appwise.reportingtool.view.fragment.SendFeedbackFragment
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import am.appwise.reportingtool.example.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportingToolTest {

    @Test
    fun initToolNeedsAnAccessTokenAndFillsOnlyUnsetColours() {
        val host = startHost()
        ReportingTool.accessToken = ""
        assertThrows(IllegalAccessException::class.java) { ReportingTool.initTool(host, false) }

        ReportingTool.accessToken = "token"
        ReportingTool.colorPrimary = 0
        ReportingTool.colorAccent = Color.GREEN
        ReportingTool.initTool(host, false)
        assertEquals(ContextCompat.getColor(host, R.color.colorPrimary), ReportingTool.colorPrimary)
        assertEquals(Color.GREEN, ReportingTool.colorAccent)
        ReportingTool.colorAccent = 0
    }

    @Test
    fun showDialogShowsTitleAndRowsAndTheLogoWritesAnEmail() {
        val host = startHost()
        ReportingTool.dialogtitle = "Tell us"
        host.reportButton.performClick()
        idle()
        val view = shownReportingDialog(host)!!.view!!
        assertEquals("Tell us", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.bug).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.feedback).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.shake).visibility)

        view.findViewById<View>(R.id.logo).performClick()
        val email = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto", email.data!!.scheme)
    }

    @Test
    fun theRowsStartTheBugAndTheFeedbackFlowsOnTheScreenshot() {
        val editor = startReportFlow(R.id.bug)
        fun cachedScreenshot(context: Context) =
                File(context.cacheDir, "report").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertNotNull(cachedScreenshot(editor))
        assertTrue(editor.report)
        assertTrue(editor.shownFragment() is ReportBugFragment)
        assertNotNull(editor.drawingView().bitmap)

        val feedback = startReportFlow(R.id.feedback)
        assertFalse(feedback.report)
        assertEquals(View.GONE, feedback.findViewById<View>(R.id.next).visibility)
        val shown = feedback.shownFragment() as SendFeedbackFragment
        val preview = shown.view!!.findViewById<RoundedImageView>(R.id.screenshot).drawable as BitmapDrawable
        assertTrue(preview.bitmap.sameAs(cachedScreenshot(feedback)))
    }

    @Test
    fun aShakeOpensTheDialogUntilTheFifthOneOffersToStop() {
        val controller = Robolectric.buildActivity(HostActivity::class.java)
        val sensorManager = controller.get().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val host = controller.setup().get()
        fun shake(g: Float): View? {
            val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder
                    .newBuilder(accelerometer, floatArrayOf(0f, 0f, g * SensorManager.GRAVITY_EARTH)).build())
            idle()
            return shownReportingDialog(host)?.view?.findViewById(R.id.shake)
        }

        assertNull(shake(1f))
        repeat(4) {
            val shakeRow = shake(3f)!!
            assertEquals(View.GONE, shakeRow.visibility)
            shownReportingDialog(host)!!.dismiss()
            idle()
        }
        val shakeRow = shake(3f)!!
        assertEquals(View.VISIBLE, shakeRow.visibility)
        shakeRow.performClick()
        idle()
        assertNull(shownReportingDialog(host))
        assertNull(shake(3f))
    }
}
