/*
 * The start: runs HostActivity under Robolectric, which stands in for the device, presses its
 * button, prints what the library did and writes the screen to target/start-screen.png.
 */
package am.appwise.reportingtool.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Native graphics mode makes draw calls produce real pixels, so the written PNG shows the actual
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        // setup() runs create, start and resume, so onCreate has already set the token and base
        // URL and called initTool before the button is pressed.
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        println("Host activity started; ReportingTool.initTool(this, true) ran.")
        activity.reportButton.performClick()
        // Runs the posted main-looper work, so the dialog that showDialog asks for exists before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val dialogView = ShadowDialog.getLatestDialog().window!!.decorView
        println("Pressed \"Report\": ReportingTool.showDialog() shows a dialog with " +
                visibleTexts(dialogView).joinToString { "\"$it\"" })

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        // The dialog has its own window, apart from the activity's decor view, so it is drawn on
        // the same canvas, shifted to the centre: a 1080 px wide screen and an 800 px wide dialog
        // give an x shift of 140.
        canvas.translate((screen.width - dialogView.width) / 2f, (screen.height - dialogView.height) / 2f)
        dialogView.draw(canvas)
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote the screen to ${file.path}")
    }
}

/**
 * The texts of the shown text views under view, in layout order.
 */
fun visibleTexts(view: View): List<String> = when {
    // A view that is not visible hides its whole subtree, so the walk stops there; a TextView,
    // buttons included, gives its text and is not searched further.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}
