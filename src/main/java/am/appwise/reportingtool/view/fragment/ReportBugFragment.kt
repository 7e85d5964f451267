/*
 * Lets the user mark up a screenshot: the bitmap travels as PNG bytes in the fragment arguments,
 * is decoded and scaled in onViewCreated, and is handed to a DrawingView that does the drawing. A
 * slide-in drawing window is opened or closed by animating its translationY between 1 and
 * SHAPES_TRANSLATION_VALUE, and every check of whether it is open compares against that closed
 * value. Toolbar clicks open dialogs for shapes, text, thickness and color, and the fragment
 * receives their results through the listener interfaces it implements, passing each choice on to
 * the DrawingView. Text is first shown as a draggable overlay and is drawn into the picture only
 * when the overlay reports onAdd. getFinalBitmap must be called while the view exists, since it
 * reads the DrawingView.
 */
package am.appwise.reportingtool.view.fragment

import am.appwise.reportingtool.R
import am.appwise.reportingtool.listeners.DialogDismissListener
import am.appwise.reportingtool.listeners.OnColorSelectedLisener
import am.appwise.reportingtool.listeners.OnDraggableTextCloseListener
import am.appwise.reportingtool.listeners.OnShapeSelectedListener
import am.appwise.reportingtool.listeners.OnThicknessSelectedListener
import am.appwise.reportingtool.utils.DrawingText
import am.appwise.reportingtool.utils.Shape
import am.appwise.reportingtool.utils.getScreenHeight
import am.appwise.reportingtool.utils.getScreenWidth
import am.appwise.reportingtool.view.customView.DraggableText
import am.appwise.reportingtool.view.customView.DrawingView
import am.appwise.reportingtool.view.dialog.AddShapeDialog
import am.appwise.reportingtool.view.dialog.AddTextDialog
import am.appwise.reportingtool.view.dialog.BrushThicknessDialog
import am.appwise.reportingtool.view.dialog.ColorPickerDialog

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatImageView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import java.io.ByteArrayOutputStream

/**
 * Keeps the current color and thickness as the values the DrawingView is reset from, and tracks
 * the drawer's open state only through the window's translationY.
 */
class ReportBugFragment : BaseFragment(), DialogDismissListener, OnColorSelectedLisener, OnThicknessSelectedListener,
        OnShapeSelectedListener {

    companion object {
        private const val SCREENSHOT = "screenshot"
        /**
         * Closed offset of the drawing window in pixels. A translationY equal to this means
         * closed, and the open position is 1, not 0.
         */
        private const val SHAPES_TRANSLATION_VALUE = 1000f

        /**
         * PNG is lossless, so the quality of 100 has no effect. A null bitmap leaves the stream
         * empty, so an empty array is stored and initScreenshot stops without setting a
         * background.
         */
        fun newInstance(bmp: Bitmap?): ReportBugFragment {
            val reportBugFragment = ReportBugFragment()
            val bundle = Bundle()
            val stream = ByteArrayOutputStream()
            bmp?.compress(Bitmap.CompressFormat.PNG, 100, stream)
            bundle.putByteArray(SCREENSHOT, stream.toByteArray())
            reportBugFragment.arguments = bundle
            return reportBugFragment
        }
    }

    /**
     * Holds the decoded bitmap, then its scaled copy, which onDestroyView recycles.
     */
    private var screenshot: Bitmap? = null

    /**
     * These defaults are sent to the DrawingView in onViewCreated and sent again after
     * clearCanvas.
     */
    private var selectedColor: Int = Color.RED
    private var selectedThickness: Float = 10f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_bug, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initScreenshot needs the view to set the bitmap, and hideDrawer closes
        // the drawer without animation before any click can test its translationY.
        initScreenshot()
        initView()
        initClicks()

        hideDrawer()

        // initColor tints the color button and also sets the DrawingView color.
        initColor(selectedColor)
        view.findViewById<DrawingView>(R.id.screenshotImage).setSize(selectedThickness)
    }

    private fun initScreenshot() {
        val screenshotBytes = arguments?.get(SCREENSHOT) as ByteArray
        // An empty array, from a null bitmap, decodes to null: the drawing then has no background.
        screenshot = BitmapFactory.decodeByteArray(screenshotBytes, 0, screenshotBytes.size) ?: return
        // generateScaledBitmap reads the screenshot field, so the decode must come first. The
        // scaled copy then replaces it.
        screenshot = generateScaledBitmap()
        val screenWidth = getScreenWidth(baseActivity)
        // Centers the narrower scaled image. For example, a 1080 px screen and a 778 px image give
        // a margin of 151.
        val startMargin = (screenWidth - screenshot!!.width) / 2f

        view!!.findViewById<DrawingView>(R.id.screenshotImage).bitmap = screenshot
        view!!.findViewById<DrawingView>(R.id.screenshotImage).startMargin = startMargin
    }

    // Shrinks the screenshot by the share of the screen taken by toolbars and system bars
    private fun generateScaledBitmap(): Bitmap {
        // Integer percent, truncated. For example, 552 px of bars on a 1920 px screen gives 55200
        // / 1920 = 28.
        val ratio = (getScreenshotHeight() * 100) / getScreenHeight(baseActivity)

        // Both sides shrink by the same percent, so the aspect ratio is roughly kept. At 28%, 1080
        // becomes 1080 - 302 = 778 wide and 1920 becomes 1920 - 537 = 1383 high.
        val generatedWidth = screenshot!!.width - (screenshot!!.width * ratio / 100)
        val generatedHeight = screenshot!!.height - (screenshot!!.height * ratio / 100)

        return Bitmap.createScaledBitmap(screenshot, generatedWidth, generatedHeight, false)
    }

    private fun getScreenshotHeight(): Int {
        // Counts the toolbar height twice, plus the status bar and the navigation bar.
        return resources.getDimensionPixelSize(R.dimen.toolbar_bar_height) * 2 +
                resources.getDimensionPixelSize(R.dimen.status_bar_height) +
                resources.getDimensionPixelSize(R.dimen.navigation_bar_height)
    }

    private fun initView() {
        ViewCompat.setElevation(view!!.findViewById<LinearLayout>(R.id.drawWindow), 10f)
        // The bottom toolbar gets the higher elevation, so it is drawn above the drawing window
        // where the two overlap.
        ViewCompat.setElevation(view!!.findViewById<LinearLayout>(R.id.bottomToolbar), 11f)
    }

    private fun initClicks() {
        // Tapping the background closes the drawer if it is open.
        view!!.findViewById<ConstraintLayout>(R.id.root).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<AppCompatImageView>(R.id.normalDrawing).setOnClickListener {
            toggleDrawing()
        }

        view!!.findViewById<AppCompatImageView>(R.id.shapes).setOnClickListener {
            toggleShapes()
        }

        view!!.findViewById<AppCompatImageView>(R.id.text).setOnClickListener {
            addText()
        }

        view!!.findViewById<AppCompatImageView>(R.id.undo).setOnClickListener {
            undo()
        }

        view!!.findViewById<AppCompatImageView>(R.id.redo).setOnClickListener {
            redo()
        }

        view!!.findViewById<AppCompatImageView>(R.id.thickness).setOnClickListener {
            selectThickness()
        }

        view!!.findViewById<AppCompatImageView>(R.id.color).setOnClickListener {
            selectColor()
        }

        view!!.findViewById<AppCompatImageView>(R.id.clear).setOnClickListener {
            clearCanvas()
        }
    }

    private fun dismiss() {
        // Animates only when the drawer is open, because hideDrawerWithAnimation always starts
        // from 1 and would make a closed drawer jump into view first.
        if (view!!.findViewById<LinearLayout>(R.id.drawWindow).translationY != SHAPES_TRANSLATION_VALUE) {
            hideDrawerWithAnimation()
        }
    }

    /**
     * Offset between the dragged text's position and the finger's raw screen point, recorded at
     * ACTION_DOWN. One pair is shared by every draggable text.
     */
    private var x: Float = 0f
    private var y: Float = 0f

    private fun toggleDrawing() {
        if (view!!.findViewById<LinearLayout>(R.id.drawWindow).translationY == SHAPES_TRANSLATION_VALUE) {
            showDrawerWithAnimation()
        } else {
            hideDrawerWithAnimation()
        }
    }

    private fun showDrawerWithAnimation() {
        // Both animators start from fixed values rather than from the current position.
        val drawerAnimator = ObjectAnimator.ofFloat(view!!.findViewById<LinearLayout>(R.id.drawWindow), "translationY",
                SHAPES_TRANSLATION_VALUE, 1f)
        drawerAnimator.start()
    }

    private fun hideDrawerWithAnimation() {
        val drawerAnimator = ObjectAnimator.ofFloat(view!!.findViewById<LinearLayout>(R.id.drawWindow), "translationY",
                1f, SHAPES_TRANSLATION_VALUE)
        drawerAnimator.start()
    }

    private fun hideDrawer() {
        view!!.findViewById<LinearLayout>(R.id.drawWindow).translationY = SHAPES_TRANSLATION_VALUE
    }

    private fun toggleShapes() {
        // The same close step runs before each dialog opens and after each choice, so the drawer
        // does not stay open over a dialog's result.
        if (view!!.findViewById<LinearLayout>(R.id.drawWindow).translationY != SHAPES_TRANSLATION_VALUE) {
            hideDrawerWithAnimation()
        }

        val addShapeDialog = AddShapeDialog(baseActivity)
        addShapeDialog.onShapeSelectedListener = this
        addShapeDialog.show()
    }

    /**
     * AddShapeDialog calls this, and the shape goes straight to the DrawingView.
     */
    override fun onShapeSelected(shape: Shape) {
        view!!.findViewById<DrawingView>(R.id.screenshotImage).drawShape(shape)
    }

    private fun addText() {
        if (view!!.findViewById<LinearLayout>(R.id.drawWindow).translationY != SHAPES_TRANSLATION_VALUE) {
            hideDrawerWithAnimation()
        }

        val addTextAlert = AddTextDialog(baseActivity)
        // The entered text comes back through onTextDialogDismiss.
        addTextAlert.dialogDismissListener = this
        addTextAlert.show()
    }

    private fun undo() {
        view!!.findViewById<DrawingView>(R.id.screenshotImage).undo()

        // After an undo there is something to redo, so the redo button is enabled and made fully
        // opaque. redo itself leaves the button as it is.
        view!!.findViewById<AppCompatImageView>(R.id.redo).isEnabled = true
        view!!.findViewById<AppCompatImageView>(R.id.redo).alpha = 1f
    }

    private fun redo() {
        view!!.findViewById<DrawingView>(R.id.screenshotImage).redo()
    }

    private fun selectThickness() {
        val brushThicknessDialog = BrushThicknessDialog(baseActivity)
        // Opens the dialog with the current value already set.
        brushThicknessDialog.thickness = selectedThickness
        brushThicknessDialog.onThicknessSelectedListener = this
        brushThicknessDialog.show()
    }

    override fun onThicknessSelected(thickness: Float) {
        // Stores the value first, so clearCanvas can send it again later.
        selectedThickness = thickness
        view!!.findViewById<DrawingView>(R.id.screenshotImage).setSize(selectedThickness)

        if (view!!.findViewById<LinearLayout>(R.id.drawWindow).translationY != SHAPES_TRANSLATION_VALUE) {
            hideDrawerWithAnimation()
        }
    }

    private fun selectColor() {
        val colorPicker = ColorPickerDialog(baseActivity, selectedColor)
        colorPicker.onColorSelectedListener = this
        colorPicker.show()
    }

    private fun initColor(selectedColor: Int) {
        val colorDrw = ContextCompat.getDrawable(baseActivity, R.drawable.ic_color_white_24dp)
        // SRC_IN tints the white icon with the chosen color and keeps the icon's shape.
        colorDrw?.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
        view!!.findViewById<AppCompatImageView>(R.id.color).setImageDrawable(colorDrw)
        // The parameter hides the field, so this assignment is what updates the stored color.
        this.selectedColor = selectedColor

        view!!.findViewById<DrawingView>(R.id.screenshotImage).setColor(selectedColor)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTextDialogDismiss(text: DrawingText) {
        val draggableText = DraggableText(context)
        // The overlay fills the screenshot container, has a transparent background and shows the
        // text centered until it is dragged.
        val draggableTextParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        draggableTextParams.gravity = Gravity.CENTER
        draggableText.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.transparent))
        draggableText.setDrawingText(text)
        draggableText.layoutParams = draggableTextParams
        draggableText.onDraggableTextCloseListener = object : OnDraggableTextCloseListener {
            override fun onClose(drawingText: DrawingText?) {
                view!!.findViewById<FrameLayout>(R.id.screenshotContainer).removeView(draggableText)
            }

            override fun onAdd(drawingText: DrawingText?) {
                // The text's drawing position is the overlay's dragged position plus fixed offsets
                // of 45 and 95. The overlay is removed once the text has been drawn in.
                drawingText?.x = draggableText.x + 45
                drawingText?.y = draggableText.y + 95

                val drawingView = view!!.findViewById<DrawingView>(R.id.screenshotImage)
                drawingView.drawText(drawingText!!)

                view!!.findViewById<FrameLayout>(R.id.screenshotContainer).removeView(draggableText)
            }
        }
        draggableText.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Storing the position minus the raw touch point keeps the grabbed spot under
                    // the finger. For example, with the view at 100 and the finger at 160 the
                    // offset is -60, so moving the finger to 200 puts the view at 140.
                    x = draggableText.x - motionEvent.rawX
                    y = draggableText.y - motionEvent.rawY
                }

                MotionEvent.ACTION_MOVE -> {
                    draggableText.x = motionEvent.rawX + x
                    draggableText.y = motionEvent.rawY + y
                }
            }

            // Returning true for every event consumes the gesture, so the overlay keeps receiving
            // its move events.
            true
        }

        // Added last, so it sits above the drawing view in the container.
        view!!.findViewById<FrameLayout>(R.id.screenshotContainer).addView(draggableText)
    }

    override fun onColorSelected(color: Int) {
        selectedColor = color
        // initColor assigns the field again and updates both the button tint and the DrawingView.
        initColor(selectedColor)

        if (view!!.findViewById<LinearLayout>(R.id.drawWindow).translationY != SHAPES_TRANSLATION_VALUE) {
            hideDrawerWithAnimation()
        }
    }

    private fun clearCanvas() {
        // Sends the color and thickness again after clearing, so the DrawingView matches the
        // fragment's current choices.
        view!!.findViewById<DrawingView>(R.id.screenshotImage).clearDrawings()
        view!!.findViewById<DrawingView>(R.id.screenshotImage).setColor(selectedColor)
        view!!.findViewById<DrawingView>(R.id.screenshotImage).setSize(selectedThickness)

        if (view!!.findViewById<LinearLayout>(R.id.drawWindow).translationY != SHAPES_TRANSLATION_VALUE) {
            hideDrawerWithAnimation()
        }
    }

    /**
     * Returns what the DrawingView produces from its content. Only valid while the fragment's view
     * exists.
     */
    fun getFinalBitmap(): Bitmap? {
        return view!!.findViewById<DrawingView>(R.id.screenshotImage).getDrawing()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The isRecycled check makes a second call do nothing.
        if (screenshot != null && !screenshot!!.isRecycled) {
            screenshot?.recycle()
        }
    }
}
