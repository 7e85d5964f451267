/*
 * Turns a text view into a one-line white label on an accent-colored background that is rounded
 * only at its bottom corners. All constructors chain to the three-argument one, so init runs once
 * per instance.
 */
package am.appwise.reportingtool.view.customView

import am.appwise.reportingtool.ReportingTool
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.PaintDrawable
import android.os.Build
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity

class AttachmentTextView : AppCompatTextView {
    companion object {
        val RADIUS = 15f
    }

    private fun init() {
        val bg = PaintDrawable(ReportingTool.colorAccent)
        // Radii come as x/y pairs, clockwise from top-left. The zeros keep the top corners square,
        // and RADIUS rounds the bottom-right and bottom-left corners.
        bg.setCornerRadii(floatArrayOf(0f, 0f, 0f, 0f, RADIUS, RADIUS, RADIUS, RADIUS))
        setPadding(15, 15, 15, 15)

        setTextColor(Color.WHITE)

        // setBackground needs API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background = bg

        } else {
            @Suppress("DEPRECATION")
            setBackgroundDrawable(bg)
        }

        gravity = Gravity.CENTER
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.END
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }
}
