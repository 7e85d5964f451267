/*
 * Finger-painting canvas that shows a background bitmap and lets the user draw freehand strokes on
 * top, plus text and shapes added from outside. Touches grow drawingPath as a smoothed curve. On
 * lift, the path is frozen into a DrawingShape and appended to allObjectsToDraw. onDraw repaints
 * everything in list order, undo and redo move the last item between the two lists, and getDrawing
 * renders the same output into a new bitmap.
 */
package am.appwise.reportingtool.view.customView

import am.appwise.reportingtool.R
import am.appwise.reportingtool.utils.DrawingShape
import am.appwise.reportingtool.utils.DrawingText
import am.appwise.reportingtool.utils.Shape
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class DrawingView : View {

    var bitmap: Bitmap? = null

    private var drawingColor: Int = 0
    /**
     * Horizontal offset of the background bitmap. onDraw reads it with !!, so setting it to null
     * throws on the next draw.
     */
    var startMargin: Float? = 0f
    private var drawingThickness: Float
    private val bitmapPaint: Paint
    private val drawingPaint: Paint
    private val textPaint: Paint

    private var drawingPath: Path
    /**
     * Holds DrawingShape, DrawingText and Shape items in paint order. Items of any other type
     * match no branch in onDraw and are not drawn.
     */
    private val allObjectsToDraw: MutableList<Any>
    /**
     * Items removed by undo, restored last-in first-out by redo, and emptied whenever a new stroke
     * starts.
     */
    private val undoObjectsToDraw: MutableList<Any>

    private var touchX: Float = 0f
    private var touchY: Float = 0f

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Resets the current pen before drawing the stroke in progress, because the loop below
        // leaves the paint set to the last shape's color and width.
        drawingPaint.color = drawingColor
        drawingPaint.strokeWidth = drawingThickness

        canvas?.drawColor(ContextCompat.getColor(context, R.color.colorWhite))
        bitmap?.let { canvas?.drawBitmap(it, startMargin!!, 0f, bitmapPaint) }

        // The stroke still under the finger is drawn first, so finished items paint over it.
        canvas?.drawPath(drawingPath, drawingPaint)
        allObjectsToDraw.forEach { drawingObj ->
            when (drawingObj) {
                is DrawingShape -> {
                    drawingPaint.color = drawingObj.color
                    drawingPaint.strokeWidth = drawingObj.size
                    canvas?.drawPath(drawingObj.path, drawingPaint)
                }
                is DrawingText -> {
                    textPaint.color = drawingObj.textColor
                    textPaint.textSize = drawingObj.textSize
                    when {
                        drawingObj.isBold && drawingObj.isItalic -> textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
                        drawingObj.isBold -> textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                        drawingObj.isItalic -> textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
                        else -> textPaint.typeface = Typeface.DEFAULT
                    }

                    textPaint.isUnderlineText = drawingObj.isUnderline
                    // x and y are the baseline origin in view coordinates. textPaint uses the
                    // STROKE style, so glyphs come out as outlines.
                    canvas?.drawText(drawingObj.text, drawingObj.x, drawingObj.y, textPaint)
                }
                is Shape -> {
                    when (drawingObj.type) {
                        // rounded rectangle
                        0 -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                canvas?.drawRoundRect(0f, 0f, 100f, 100f, 15f, 15f, drawingPaint)
                            } else {
                                val rect = Rect(0, 0, 100, 100)
                                val rectF = RectF(rect)
                                canvas?.drawRoundRect(rectF, 15f, 15f, drawingPaint)
                            }
                        }
                        // circle
                        1 -> {
                            canvas?.drawCircle(width / 2f, height / 2f, 100f, drawingPaint)
                        }
                    }
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // These locals shadow the touchX and touchY fields. A null event matches no action branch,
        // so nothing is dereferenced. Returning true keeps the view receiving the rest of the
        // gesture.
        val touchX = event?.x
        val touchY = event?.y

        when (event?.action) {

            MotionEvent.ACTION_DOWN -> {
                touchStart(touchX!!, touchY!!)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                touchMove(touchX!!, touchY!!)
                invalidate()
            }

            MotionEvent.ACTION_UP -> {
                touchUp(touchX!!, touchY!!)
                invalidate()
            }
        }

        return true
    }

    private fun touchStart(x: Float, y: Float) {
        undoObjectsToDraw.clear()
        // reset objects that were "undone"

        drawingPath.moveTo(x, y)
        touchX = x
        touchY = y
    }

    private fun touchMove(x: Float, y: Float) {
        val dx = Math.abs(x - touchX)
        val dy = Math.abs(y - touchY)
        // Moves under 4 px on both axes are ignored. Each accepted move adds a quadratic curve
        // with the previous point as control and the midpoint as end, so going from (0,0) to
        // (10,6) ends the curve at (5,3).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            drawingPath.quadTo(touchX, touchY, (x + touchX) / 2, (y + touchY) / 2)
            touchX = x
            touchY = y
        }
    }

    private fun touchUp(x: Float, y: Float) {
        // Closes the stroke at the lift point and stores the path in a DrawingShape. The path is
        // then replaced with a fresh one, so later touches can't alter the saved stroke.
        drawingPath.lineTo(x, y)
        val drawing = DrawingShape(drawingColor, drawingThickness, drawingPath)
        allObjectsToDraw.add(drawing)
        drawingPath = Path()
    }

    fun setColor(color: Int) {
        drawingColor = color
    }

    fun setSize(size: Float) {
        drawingThickness = size
    }

    fun clearDrawings() {
        // undoObjectsToDraw is left intact, so redo can bring cleared items back one at a time.
        allObjectsToDraw.clear()
        invalidate()
    }

    fun undo() {
        if (allObjectsToDraw.size >= 1) {
            undoObjectsToDraw.add(allObjectsToDraw.removeAt(allObjectsToDraw.size - 1))
            invalidate()
        } else {
            Snackbar.make(this@DrawingView, R.string.no_undo, Snackbar.LENGTH_SHORT).show()
        }
    }

    fun redo() {
        if (undoObjectsToDraw.size >= 1) {
            allObjectsToDraw.add(undoObjectsToDraw.removeAt(undoObjectsToDraw.size - 1))
            invalidate()
        } else {
            Snackbar.make(this@DrawingView, R.string.no_redo, Snackbar.LENGTH_SHORT).show()
        }
    }

    fun getDrawing(): Bitmap {
        // Renders through draw(), so the output matches the screen, including the white fill and
        // the background bitmap. width and height must be non-zero, which means the view has been
        // laid out.
        val drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val drawingCanvas = Canvas(drawing)
        draw(drawingCanvas)
        return drawing
    }

    fun drawText(text: DrawingText) {
        allObjectsToDraw.add(text)
        invalidate()
    }

    fun drawShape(shape: Shape) {
        allObjectsToDraw.add(shape)
        invalidate()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {

        allObjectsToDraw = ArrayList()
        undoObjectsToDraw = ArrayList()
        drawingPath = Path()
        drawingThickness = 10f

        bitmapPaint = Paint()
        bitmapPaint.isAntiAlias = true

        drawingPaint = Paint()
        drawingPaint.isAntiAlias = true
        drawingPaint.style = Paint.Style.STROKE
        drawingPaint.strokeCap = Paint.Cap.ROUND
        drawingColor = Color.RED
        drawingPaint.color = drawingColor
        drawingPaint.strokeWidth = drawingThickness

        textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.STROKE
    }

    companion object {
        private val TOUCH_TOLERANCE = 4f
    }

}
