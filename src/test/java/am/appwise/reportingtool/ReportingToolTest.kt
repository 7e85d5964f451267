/*
 * Checks ReportingTool's entry points from a running host: initTool's token check and colour
 * defaults, the reporting dialog's title, rows and email link, the flows its two rows start over
 * the cached screenshot, and when a shake opens the dialog. ReportingTool's settings can persist
 * between tests in one process, so tests reset the ones whose changed values would affect later
 * tests.
 */
package am.appwise.reportingtool

import am.appwise.reportingtool.view.customView.RoundedImageView
import am.appwise.reportingtool.view.fragment.ReportBugFragment
import am.appwise.reportingtool.view.fragment.SendFeedbackFragment
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.hardware.SensorManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportingToolTest {

    @Test
    fun initToolNeedsAnAccessTokenAndFillsOnlyUnsetColours() {
        val host = startHost()
        ReportingTool.accessToken = ""
        // An empty access token makes initTool throw IllegalAccessException.
        assertThrows(IllegalAccessException::class.java) { ReportingTool.initTool(host, false) }

        ReportingTool.accessToken = "token"
        // A colour of 0 counts as unset and is replaced by the library's colorPrimary resource,
        // while the green accent already set is kept.
        ReportingTool.colorPrimary = 0
        ReportingTool.colorAccent = Color.GREEN
        ReportingTool.initTool(host, false)
        assertEquals(ContextCompat.getColor(host, R.color.colorPrimary), ReportingTool.colorPrimary)
        assertEquals(Color.GREEN, ReportingTool.colorAccent)
        // Back to 0 so that a later initTool fills the accent again.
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
        // The shake row stays hidden on a dialog opened by the button.
        assertEquals(View.GONE, view.findViewById<View>(R.id.shake).visibility)

        view.findViewById<View>(R.id.logo).performClick()
        // The logo asks for a mailto SENDTO intent; the test only reads the started intent.
        val email = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto", email.data!!.scheme)
    }

    @Test
    fun theRowsStartTheBugAndTheFeedbackFlowsOnTheScreenshot() {
        val editor = startReportFlow(R.id.bug)
        fun cachedScreenshot(context: Context) =
                File(context.cacheDir, "report").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The bug row writes the screenshot to the cache file named report before the editor
        // opens.
        assertNotNull(cachedScreenshot(editor))
        assertTrue(editor.report)
        assertTrue(editor.shownFragment() is ReportBugFragment)
        assertNotNull(editor.drawingView().bitmap)

        val feedback = startReportFlow(R.id.feedback)
        assertFalse(feedback.report)
        // The feedback row skips the editor: next is hidden and the send screen shows the cached
        // screenshot as it was.
        assertEquals(View.GONE, feedback.findViewById<View>(R.id.next).visibility)
        val shown = feedback.shownFragment() as SendFeedbackFragment
        val preview = shown.view!!.findViewById<RoundedImageView>(R.id.screenshot).drawable as BitmapDrawable
        assertTrue(preview.bitmap.sameAs(cachedScreenshot(feedback)))
    }

    @Test
    fun aShakeOpensTheDialogWhileNoneShowsUntilTheFifthOneOffersToStop() {
        // Another test may have left its dialog open in a host that is never destroyed.
        ReportingTool.isShowingOnShake = false
        // The first host is left running, so two initTool calls have happened before the shakes.
        startShakableHost()
        val controller = startShakableHost()
        val host = controller.get()
        fun shakeRow(): View? = shownReportingDialog(host)?.view?.findViewById(R.id.shake)
        fun dismiss() = shownReportingDialog(host)!!.dismiss().also { idle() }
        // Each host's initTool starts a detector, and only the latest one listens.
        assertEquals(1, shadowOf(host.getSystemService(SensorManager::class.java)).listeners.size)

        // 1 g, as at rest, stays under the 2.7 g threshold and opens nothing; the default 3 g of
        // the next shake is over it.
        host.shake(1f)
        assertNull(shakeRow())
        host.shake()
        assertEquals(View.GONE, shakeRow()!!.visibility)
        dismiss()

        // A shake while the host is stopped shows nothing, and the next one after it resumes does.
        controller.pause().stop()
        host.shake()
        controller.start().resume()
        host.shake()
        assertEquals(View.GONE, shakeRow()!!.visibility)
        dismiss()

        // A shake while the button's dialog is open leaves that one dialog as it is.
        host.reportButton.performClick()
        idle()
        // shownReportingDialog takes the single reporting dialog, so a second one would make it
        // null and the !! fail.
        host.shake()
        assertEquals(View.GONE, shakeRow()!!.visibility)
        dismiss()

        host.shake()
        dismiss()
        host.shake()
        // Only after the earlier shakes of this test does the dialog show the row that offers to
        // stop.
        assertEquals(View.VISIBLE, shakeRow()!!.visibility)
        shakeRow()!!.performClick()
        idle()
        // Pressing that row closes the dialog and stops shakes from opening it, as the last shake
        // shows.
        assertNull(shownReportingDialog(host))
        host.shake()
        assertNull(shakeRow())
    }
}
