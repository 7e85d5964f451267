/*
 * Shows a styled preview of a DrawingText with delete and confirm icons pinned to its end edge,
 * and reports which icon the user taps through onDraggableTextCloseListener. setDrawingText copies
 * the object's color, size and style flags onto the inner TextView and keeps the object, which
 * onAdd or onClose later receive; before that call they receive null. The constructor builds and
 * stacks the three children once.
 */
package am.appwise.reportingtool.view.customView

import am.appwise.reportingtool.R
import am.appwise.reportingtool.listeners.OnDraggableTextCloseListener
import am.appwise.reportingtool.utils.DrawingText
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.support.v4.view.ViewCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class DraggableText : FrameLayout {
    var onDraggableTextCloseListener: OnDraggableTextCloseListener? = null

    private val remove = ImageView(context)
    private val add = ImageView(context)
    private val text = TextView(context)
    private val rect = Rect()
    private var drawingText: DrawingText? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(rect.width(), rect.height())
    }

    fun setDrawingText(drawingText: DrawingText) {
        this.drawingText = drawingText
        text.setTextColor(drawingText.textColor)
        text.text = drawingText.text
        // The preview is scaled down from the drawing size, so a textSize of 50 shows at 20 sp in
        // this view.
        text.textSize = drawingText.textSize / 2.5f
        // Each span covers the whole string, and the spannable then replaces the plain text. When
        // bold and italic are both set, the two StyleSpans combine.
        val spannable = SpannableString(text.text)
        if (drawingText.isBold) {
            spannable.setSpan(StyleSpan(Typeface.BOLD), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        if (drawingText.isItalic) {
            spannable.setSpan(StyleSpan(Typeface.ITALIC), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        if (drawingText.isUnderline) {
            spannable.setSpan(UnderlineSpan(), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        text.text = spannable

        requestLayout()
        invalidate()
    }

    private fun onAddClick() {
        // With no listener set, the tap does nothing, and drawingText may still be null here.
        onDraggableTextCloseListener?.onAdd(drawingText)
    }

    private fun onRemoveClick() {
        onDraggableTextCloseListener?.onClose(drawingText)
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val margin = 50

        val removeParams = LayoutParams(60, 60)
        removeParams.gravity = Gravity.END
        remove.layoutParams = removeParams
        remove.setImageResource(R.drawable.ic_delete_forever_black_24dp)
        remove.setOnClickListener { onRemoveClick() }
        ViewCompat.setElevation(remove, 10f)

        val addParams = LayoutParams(50, 50)
        addParams.gravity = Gravity.END
        // Pushes the check icon 100 px down so it sits below the 60 px delete icon instead of
        // overlapping it.
        addParams.topMargin = margin * 2
        add.layoutParams = addParams
        add.setImageResource(R.drawable.ic_check_circle_black_24dp)
        add.setOnClickListener { onAddClick() }
        ViewCompat.setElevation(add, 10f)

        val textParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        )
        textParams.gravity = Gravity.CENTER

        // marginStart and marginEnd exist from API 17, and older versions fall back to left and
        // right margins. The 50 px margins keep the text clear of the icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textParams.marginEnd = margin
        } else {
            textParams.rightMargin = margin
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textParams.marginStart = margin
        } else {
            textParams.leftMargin = margin
        }
        text.layoutParams = textParams
        // Elevation 9 keeps the text just below the icons at 10, so the icons draw over it where
        // they overlap.
        ViewCompat.setElevation(text, 9f)

        addView(text)
        addView(add)
        addView(remove)

    }
}
