/*
 * FrameLayout that clips its canvas to a rounded rectangle whose corners are 5 px rounder than
 * AttachmentTextView.RADIUS. rect is rebuilt from the new size on every size change, and onDraw
 * sets clipPath to the rounded rectangle alone and applies it.
 */
package am.appwise.reportingtool.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

class RoundedFrameLayout : FrameLayout {

    private val clipPath = Path()
    private var rect: RectF? = null


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // rect is null until the first size change, so drawing depends on layout having happened
        // first.
        rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        clipPath.reset()
        clipPath.addRoundRect(rect, AttachmentTextView.RADIUS+5f, AttachmentTextView.RADIUS+5f, Path.Direction.CW)
        canvas?.clipPath(clipPath)
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
