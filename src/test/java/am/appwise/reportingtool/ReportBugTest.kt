/*
 * Drives the drawing editor opened through the host dialog's bug row and checks its results as
 * pixels: strokes with undo, redo and clear, brush size and colour, added text, text styles,
 * shapes, a missing cached screenshot, and the move to the send screen and back. Each test starts
 * a fresh flow with startReportFlow and compares bitmaps from getDrawing, either whole with sameAs
 * or one pixel at a time.
 */
package am.appwise.reportingtool

import am.appwise.reportingtool.example.visibleTexts
import am.appwise.reportingtool.utils.DrawingText
import am.appwise.reportingtool.view.activity.ReportBugActivity
import am.appwise.reportingtool.view.customView.DraggableText
import am.appwise.reportingtool.view.customView.RoundedImageView
import am.appwise.reportingtool.view.fragment.ReportBugFragment
import am.appwise.reportingtool.view.fragment.SendFeedbackFragment
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportBugTest {

    /**
     * Clicks a view inside the most recently shown dialog, where the tool's size, colour, text and
     * shape choices live, then runs the main looper.
     */
    private fun dialogClick(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun aStrokeIsDrawnUndoneRedoneAndCleared() {
        val editor = startReportFlow(R.id.bug)
        val drawing = editor.drawingView()
        val blank = drawing.getDrawing()
        drawing.stroke()
        val stroked = drawing.getDrawing()
        assertFalse(stroked.sameAs(blank))

        editor.click(R.id.undo)
        assertTrue(drawing.getDrawing().sameAs(blank))
        editor.click(R.id.redo)
        assertTrue(drawing.getDrawing().sameAs(stroked))
        editor.click(R.id.clear)
        assertTrue(drawing.getDrawing().sameAs(blank))

        // Clear leaves nothing to undo and nothing to redo, so both buttons now show their message
        // in the activity's window, where visibleTexts finds it.
        editor.click(R.id.undo)
        assertTrue(visibleTexts(editor.window.decorView).contains("Nothing to undo"))
        editor.click(R.id.redo)
        assertTrue(visibleTexts(editor.window.decorView).contains("Nothing to redo"))
    }

    @Test
    fun theThicknessAndColourDialogsSetTheNextStroke() {
        val editor = startReportFlow(R.id.bug)
        editor.click(R.id.thickness)
        // Progress 40 is taken as the brush width when setSize is pressed, giving the 40 px stroke
        // that the pixel check below relies on.
        ShadowDialog.getLatestDialog().findViewById<SeekBar>(R.id.brushSizeSeekBar).progress = 40
        dialogClick(R.id.setSize)
        editor.click(R.id.color)
        // Choosing blue only marks it; setColor confirms it, after which the next stroke is
        // expected in #222ed6.
        dialogClick(R.id.blue)
        dialogClick(R.id.setColor)

        val drawing = editor.drawingView()
        drawing.stroke()
        // 15 px off the stroke's middle lies inside a 40 px stroke only.
        assertEquals(Color.parseColor("#222ed6"), drawing.getDrawing().getPixel(110, 115))
    }

    @Test
    fun addedTextIsDrawnIntoTheDrawing() {
        val editor = startReportFlow(R.id.bug)
        val drawing = editor.drawingView()
        val before = drawing.getDrawing()
        editor.click(R.id.text)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.text).setText("Bug here")
        dialogClick(R.id.positiveButton)

        val container = editor.shownFragment().view!!.findViewById<FrameLayout>(R.id.screenshotContainer)
        // The text is added as a DraggableText above the drawing, as the container's second child,
        // and is not yet part of the drawing.
        val draggableText = container.getChildAt(1) as DraggableText
        assertTrue(drawing.getDrawing().sameAs(before))
        // Clicking the DraggableText's second child draws the text into the drawing and removes
        // the text view, leaving only the drawing in the container.
        draggableText.getChildAt(1).performClick()
        assertEquals(1, container.childCount)
        assertFalse(drawing.getDrawing().sameAs(before))
    }

    @Test
    fun aPlainTextAfterABoldUnderlinedOneIsDrawnPlain() {
        val drawing = startReportFlow(R.id.bug).drawingView()
        // Rows 120 to 279 hold the plain text at baseline 200 but not the styled one at baseline
        // 60, so the comparison sees only how the plain text came out.
        fun band() = drawing.getDrawing().let { Bitmap.createBitmap(it, 0, 120, it.width, 160) }
        drawing.drawText(DrawingText("Plain", textSize = 50f, x = 20f, y = 200f))
        val plainAlone = band()
        drawing.clearDrawings()
        drawing.drawText(DrawingText("Styled", textSize = 50f, isBold = true, isUnderline = true, x = 20f, y = 60f))
        drawing.drawText(DrawingText("Plain", textSize = 50f, x = 20f, y = 200f))
        assertTrue(band().sameAs(plainAlone))
    }

    @Test
    fun withoutACachedScreenshotTheEditorOpensAndDraws() {
        val host = startHost()
        // The editor is started straight from the host after the cached screenshot file is
        // deleted.
        File(host.cacheDir, "report").delete()
        ReportBugActivity.start(host, true, "Host")
        val editor = Robolectric.buildActivity(ReportBugActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle()
        val drawing = editor.drawingView()
        val blank = drawing.getDrawing()
        drawing.stroke()
        assertFalse(drawing.getDrawing().sameAs(blank))
    }

    @Test
    fun aChosenCircleIsDrawnAndCancelAddsNothing() {
        val editor = startReportFlow(R.id.bug)
        val drawing = editor.drawingView()
        val before = drawing.getDrawing()
        editor.click(R.id.shapes)
        dialogClick(R.id.circle)
        // Cancel after choosing a circle leaves the drawing unchanged.
        dialogClick(R.id.negativeButton)
        assertTrue(drawing.getDrawing().sameAs(before))

        editor.click(R.id.shapes)
        dialogClick(R.id.circle)
        dialogClick(R.id.positiveButton)
        val after = drawing.getDrawing()
        val (x, y) = drawing.width / 2 to drawing.height / 2
        // A changed pixel 100 px right of the centre, together with an unchanged centre pixel,
        // shows an outline drawn around the middle rather than a filled disc.
        assertNotEquals(before.getPixel(x + 100, y), after.getPixel(x + 100, y))
        assertEquals(before.getPixel(x, y), after.getPixel(x, y))
    }

    @Test
    fun nextShowsTheEditedScreenshotAndHomeOrBackReturns() {
        val editor = startReportFlow(R.id.bug)
        editor.drawingView().stroke()
        val edited = editor.drawingView().getDrawing()
        editor.click(R.id.next)
        val send = editor.shownFragment() as SendFeedbackFragment
        val preview = send.view!!.findViewById<RoundedImageView>(R.id.screenshot).drawable as BitmapDrawable
        assertTrue(preview.bitmap.sameAs(edited))

        editor.click(R.id.home)
        assertTrue(editor.shownFragment() is ReportBugFragment)
        editor.click(R.id.next)
        // Back, like home, returns from the send screen to the editor fragment without finishing
        // the activity.
        editor.onBackPressed()
        idle()
        assertTrue(editor.shownFragment() is ReportBugFragment)
        assertFalse(editor.isFinishing)
    }
}
