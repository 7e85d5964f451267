package am.appwise.reportingtool

import am.appwise.reportingtool.example.HostActivity
import am.appwise.reportingtool.view.activity.ReportBugActivity
import am.appwise.reportingtool.view.customView.DrawingView
import am.appwise.reportingtool.view.dialog.ReportingDialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun startHost(): HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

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
