/*
 * Lets the user pick a brush thickness from 0 to 50 with a seek bar and reports it on confirm.
 * Callers set thickness before show(), because onCreate reads it once to place the bar and label.
 * Moving the bar writes the new value back into thickness and the label. The set-size button
 * passes the current thickness to onThicknessSelectedListener and then dismisses; cancel dismisses
 * without reporting.
 */
package am.appwise.reportingtool.view.dialog

import am.appwise.reportingtool.R
import am.appwise.reportingtool.ReportingTool
import am.appwise.reportingtool.listeners.OnThicknessSelectedListener
import android.app.Activity
import android.app.Dialog
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.widget.LinearLayout
import android.widget.SeekBar

class BrushThicknessDialog(val activity: Activity) : Dialog(activity) {
    /**
     * A preset keeps its exact value until the bar moves. For example, 12.7 shows as 12 but is
     * reported as 12.7, and 80 puts the bar at 50 with the label at 80.
     */
    var thickness: Float = 0f
    var onThicknessSelectedListener: OnThicknessSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_brush_thikness)
        initColors()
        // The max is set before the progress, so the preset is clamped against 50 rather than the
        // default 100.
        findViewById<SeekBar>(R.id.brushSizeSeekBar).max = 50
        findViewById<SeekBar>(R.id.brushSizeSeekBar).progress = thickness.toInt()
        findViewById<AppCompatTextView>(R.id.brushSizeText).text = thickness.toInt().toString()

        // The listener is attached after the initial progress is set, so that setup call does not
        // overwrite the preset thickness.
        findViewById<SeekBar>(R.id.brushSizeSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for every progress change whether or not it came from the user, keeping
                // thickness and the label in step.
                thickness = progress.toFloat()
                findViewById<AppCompatTextView>(R.id.brushSizeText).text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        findViewById<AppCompatTextView>(R.id.cancel).setOnClickListener { dismiss() }
        findViewById<AppCompatTextView>(R.id.setSize).setOnClickListener { selectSize() }
    }

    private fun initColors() {
        findViewById<LinearLayout>(R.id.root).setBackgroundColor(ReportingTool.colorContentBackground)
        findViewById<AppCompatTextView>(R.id.title).setTextColor(ReportingTool.colorSecondary)
        findViewById<AppCompatTextView>(R.id.brushSizeText).setTextColor(ReportingTool.colorSecondary)
        findViewById<AppCompatTextView>(R.id.setSize).setTextColor(ReportingTool.colorAccent)
        findViewById<AppCompatTextView>(R.id.cancel).setTextColor(ReportingTool.colorSecondary)
        findViewById<SeekBar>(R.id.brushSizeSeekBar).progressDrawable.setColorFilter(ReportingTool.colorAccent, PorterDuff.Mode.SRC_IN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // SeekBar.getThumb needs API 16, so older devices keep an untinted thumb.
            findViewById<SeekBar>(R.id.brushSizeSeekBar).thumb.setColorFilter(ReportingTool.colorAccent, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Reports the value currently held in thickness, then always dismisses, with or without a
     * listener.
     */
    private fun selectSize() {
        onThicknessSelectedListener?.onThicknessSelected(thickness)
        dismiss()
    }
}
