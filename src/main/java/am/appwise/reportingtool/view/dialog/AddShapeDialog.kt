/*
 * Shows a dialog for choosing a shape, built from the dialog_add_shape layout and tinted with the
 * shared ReportingTool colors. onCreate must inflate the layout before initColors and initClicks
 * run, because both find their views by id and those lookups fail before setContentView. The
 * negative button closes the dialog, and the positive button hands the chosen Shape to
 * onShapeSelectedListener.
 */
package am.appwise.reportingtool.view.dialog

import am.appwise.reportingtool.R
import am.appwise.reportingtool.ReportingTool
import am.appwise.reportingtool.listeners.OnShapeSelectedListener
import am.appwise.reportingtool.utils.Shape
import android.app.Activity
import android.app.Dialog
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.widget.RelativeLayout
import android.widget.SeekBar

/**
 * The hosting Activity is both the dialog's context and a public property, so callers can reach it
 * from the dialog.
 */
class AddShapeDialog(val activity: Activity) : Dialog(activity) {

    var onShapeSelectedListener: OnShapeSelectedListener? = null
    private var shape: Shape? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_shape)
        initColors()
        initClicks()
    }

    private fun initColors() {
        findViewById<RelativeLayout>(R.id.root).setBackgroundColor(ReportingTool.colorContentBackground)
        findViewById<AppCompatTextView>(R.id.title).setTextColor(ReportingTool.colorSecondary)
        findViewById<AppCompatTextView>(R.id.positiveButton).setTextColor(ReportingTool.colorAccent)
        findViewById<AppCompatTextView>(R.id.negativeButton).setTextColor(ReportingTool.colorSecondary)
        // SRC_IN keeps the drawable's shape and alpha but replaces its color with the accent, so
        // the bar track takes the theme color.
        findViewById<SeekBar>(R.id.shapeSize).progressDrawable.setColorFilter(ReportingTool.colorAccent, PorterDuff.Mode.SRC_IN)
        // SeekBar.getThumb only exists from API 16 (Jelly Bean), so the thumb is tinted only
        // there; older devices keep the default thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findViewById<SeekBar>(R.id.shapeSize).thumb.setColorFilter(ReportingTool.colorAccent, PorterDuff.Mode.SRC_IN)
        }
    }



    private fun initClicks() {
        findViewById<AppCompatImageView>(R.id.arrow).setOnClickListener {

        }

        findViewById<AppCompatImageView>(R.id.square).setOnClickListener {
            selectShape(Shape(0))
        }

        findViewById<AppCompatImageView>(R.id.circle).setOnClickListener{
            selectShape(Shape(1))
        }

        findViewById<AppCompatImageView>(R.id.free).setOnClickListener{

        }

        findViewById<AppCompatImageView>(R.id.color).setOnClickListener{

        }

        findViewById<AppCompatTextView>(R.id.positiveButton).setOnClickListener {
            positiveButtonClick()
        }

        findViewById<AppCompatTextView>(R.id.negativeButton).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Keeps the choice and marks its button as the selected one.
     */
    private fun selectShape(selected: Shape) {
        shape = selected
        findViewById<AppCompatImageView>(R.id.square).isSelected = selected.type == 0
        findViewById<AppCompatImageView>(R.id.circle).isSelected = selected.type == 1
    }

    /**
     * Hands the chosen shape back, if one was chosen, and closes.
     */
    private fun positiveButtonClick() {
        shape?.let { onShapeSelectedListener?.onShapeSelected(it) }
        dismiss()
    }
}
