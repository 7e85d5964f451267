/*
 * Image view that clips its image to a rounded rectangle covering the view, with corners of RADIUS
 * + 1, or 16 px. onSizeChanged keeps rect matching the current size. onDraw sets the clip before
 * calling super.onDraw, so the image is painted inside the rounded shape.
 */
package am.appwise.reportingtool.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

class RoundedImageView : AppCompatImageView {

    private val clipPath = Path()
    private var rect: RectF? = null


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // rect stays null until the first size change, so the view must be laid out before it
        // draws.
        rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    override fun onDraw(canvas: Canvas?) {
        clipPath.reset()
        clipPath.addRoundRect(rect, AttachmentTextView.RADIUS + 1, AttachmentTextView.RADIUS + 1, Path.Direction.CW)
        canvas?.clipPath(clipPath)
        super.onDraw(canvas)
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
