/*
 * Vertical LinearLayout whose canvas is clipped to a rounded rectangle with corners of RADIUS + 1,
 * or 16 px. The clip is set before super.onDraw, and rect follows every size change. Every
 * constructor sets the orientation to vertical after super has read the attributes, so an
 * orientation given in XML is overridden.
 */
package am.appwise.reportingtool.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

class RoundedLinearLayout : LinearLayout {

    private val clipPath = Path()
    private var rect: RectF? = null


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    override fun onDraw(canvas: Canvas?) {
        clipPath.reset()
        clipPath.addRoundRect(rect, AttachmentTextView.RADIUS + 1, AttachmentTextView.RADIUS + 1, Path.Direction.CW)
        canvas?.clipPath(clipPath)
        super.onDraw(canvas)
    }

    constructor(context: Context?) : super(context) {
        orientation = VERTICAL
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
    }
}
