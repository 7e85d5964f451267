/*
 * Shows a dialog where the user picks a color, either from nine fixed swatches or with three 0–255
 * sliders for red, green and blue, while a preview box shows the current choice. Every path ends
 * in preview, which stores the color in selectedColor and paints the box. Swatch clicks then call
 * triggerSeekBars to move the sliders to match. Slider changes call selectColor, which rebuilds
 * the color from the three channel fields. The set button hands selectedColor to
 * onColorSelectedListener and dismisses, and cancel only dismisses.
 */
package am.appwise.reportingtool.view.dialog

import am.appwise.reportingtool.R
import am.appwise.reportingtool.ReportingTool
import am.appwise.reportingtool.listeners.OnColorSelectedLisener
import am.appwise.reportingtool.utils.fromHex
import am.appwise.reportingtool.utils.toHex

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.widget.FrameLayout
import android.widget.SeekBar

/**
 * selectedColor starts as the color passed in and is then replaced by each previewed color; the
 * set button reports its latest value.
 */
class ColorPickerDialog(val activity: Activity, private var selectedColor: Int) :
        Dialog(activity) {

    /**
     * Channel values from 0 to 255, written by the slider listeners and by triggerSeekBars and
     * combined by selectColor.
     */
    private var redValue: Int = 0
    private var greenValue: Int = 0
    private var blueValue: Int = 0
    /**
     * Called only from the set button; if it is null, pressing set just dismisses the dialog.
     */
    var onColorSelectedListener: OnColorSelectedLisener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById call in the init methods below.
        setContentView(R.layout.dialog_color_picker)
        initColors()
        initStandardPalette()
        // Listeners are attached here, before triggerSeekBars runs on the last line, so moving the
        // sliders to the initial color also runs selectColor.
        initSeekBars()
        initClicks()
        preview(selectedColor)
        triggerSeekBars(selectedColor)
    }

    private fun initColors() {
        findViewById<ConstraintLayout>(R.id.root)
                .setBackgroundColor(ReportingTool.colorContentBackground)
        findViewById<AppCompatTextView>(R.id.setColor)
                .setTextColor(ReportingTool.colorAccent)
        findViewById<AppCompatTextView>(R.id.cancel)
                .setTextColor(ReportingTool.colorSecondary)
    }

    private fun initStandardPalette() {
        findViewById<AppCompatImageView>(R.id.black).setColorFilter(Color.parseColor(BLACK))
        findViewById<AppCompatImageView>(R.id.white).setColorFilter(Color.parseColor(WHITE))

        findViewById<AppCompatImageView>(R.id.red).setColorFilter(Color.parseColor(RED))
        findViewById<AppCompatImageView>(R.id.orange).setColorFilter(Color.parseColor(ORANGE))
        findViewById<AppCompatImageView>(R.id.yellow).setColorFilter(Color.parseColor(YELLOW))
        findViewById<AppCompatImageView>(R.id.green).setColorFilter(Color.parseColor(GREEN))
        findViewById<AppCompatImageView>(R.id.lightBlue).setColorFilter(Color.parseColor(LIGHT_BLUE))
        findViewById<AppCompatImageView>(R.id.blue).setColorFilter(Color.parseColor(BLUE))
        findViewById<AppCompatImageView>(R.id.purple).setColorFilter(Color.parseColor(PURPLE))
    }

    private fun initSeekBars() {
        // 255 is the largest value of one color byte, so slider progress maps straight onto a
        // channel.
        findViewById<SeekBar>(R.id.redSeekBar).max = 255
        findViewById<SeekBar>(R.id.greenSeekBar).max = 255
        findViewById<SeekBar>(R.id.blueSeekBar).max = 255

        findViewById<SeekBar>(R.id.redSeekBar)
                .progressDrawable.setColorFilter(Color.parseColor(RED), PorterDuff.Mode.SRC_IN)
        findViewById<SeekBar>(R.id.greenSeekBar)
                .progressDrawable.setColorFilter(Color.parseColor(GREEN), PorterDuff.Mode.SRC_IN)
        findViewById<SeekBar>(R.id.blueSeekBar)
                .progressDrawable.setColorFilter(Color.parseColor(BLUE), PorterDuff.Mode.SRC_IN)

        // SeekBar.getThumb exists only from API 16, hence the version check; on older devices the
        // thumbs stay untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findViewById<SeekBar>(R.id.redSeekBar)
                    .thumb.setColorFilter(Color.parseColor(RED), PorterDuff.Mode.SRC_IN)
            findViewById<SeekBar>(R.id.greenSeekBar)
                    .thumb.setColorFilter(Color.parseColor(GREEN), PorterDuff.Mode.SRC_IN)
            findViewById<SeekBar>(R.id.blueSeekBar)
                    .thumb.setColorFilter(Color.parseColor(BLUE), PorterDuff.Mode.SRC_IN)
        }

        findViewById<SeekBar>(R.id.redSeekBar).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // This also fires for changes made in code (fromUser false), so triggerSeekBars drives
            // selectColor through it too.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                redValue = progress
                selectColor()
            }
        })

        findViewById<SeekBar>(R.id.greenSeekBar).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                greenValue = progress
                selectColor()
            }
        })

        findViewById<SeekBar>(R.id.blueSeekBar).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                blueValue = progress
                selectColor()
            }
        })
    }

    private fun initClicks() {
        // Each swatch previews its color first, which overwrites the selectedColor field, and only
        // then passes that field to triggerSeekBars; swapping the two calls would move the sliders
        // to the previous color.
        findViewById<AppCompatImageView>(R.id.black).setOnClickListener {
            preview(Color.parseColor(BLACK))
            triggerSeekBars(selectedColor)
        }
        findViewById<AppCompatImageView>(R.id.white).setOnClickListener {
            preview(Color.parseColor(WHITE))
            triggerSeekBars(selectedColor)
        }

        findViewById<AppCompatImageView>(R.id.red).setOnClickListener {
            preview(Color.parseColor(RED))
            triggerSeekBars(selectedColor)
        }
        findViewById<AppCompatImageView>(R.id.orange).setOnClickListener {
            preview(Color.parseColor(ORANGE))
            triggerSeekBars(selectedColor)
        }
        findViewById<AppCompatImageView>(R.id.yellow).setOnClickListener {
            preview(Color.parseColor(YELLOW))
            triggerSeekBars(selectedColor)
        }
        findViewById<AppCompatImageView>(R.id.green).setOnClickListener {
            preview(Color.parseColor(GREEN))
            triggerSeekBars(selectedColor)
        }
        findViewById<AppCompatImageView>(R.id.lightBlue).setOnClickListener {
            preview(Color.parseColor(LIGHT_BLUE))
            triggerSeekBars(selectedColor)
        }
        findViewById<AppCompatImageView>(R.id.blue).setOnClickListener {
            preview(Color.parseColor(BLUE))
            triggerSeekBars(selectedColor)
        }
        findViewById<AppCompatImageView>(R.id.purple).setOnClickListener {
            preview(Color.parseColor(PURPLE))
            triggerSeekBars(selectedColor)
        }

        // Reports the last previewed color, whether it came from a swatch, a slider or the initial
        // value.
        findViewById<AppCompatTextView>(R.id.setColor).setOnClickListener {
            onColorSelectedListener?.onColorSelected(selectedColor)
            dismiss()
        }

        findViewById<AppCompatTextView>(R.id.cancel).setOnClickListener { dismiss() }
    }

    private fun selectColor() {
        // This local name shadows the field, which changes only through preview; the string joins
        // "#" with toHex of red, green and blue in that order, the form Color.parseColor reads.
        val selectedColor = "#" + toHex(redValue) + toHex(greenValue) + toHex(blueValue)
        // Color.parseColor throws IllegalArgumentException on a string it cannot read; the trace
        // is printed, and the preview and selectedColor keep their previous value.
        try {
            preview(Color.parseColor(selectedColor))
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }

    private fun preview(selectedColor: Int) {
        // The only place selectedColor changes after construction.
        this.selectedColor = selectedColor
        findViewById<FrameLayout>(R.id.preview).setBackgroundColor(selectedColor)
    }

    private fun triggerSeekBars(selectedColor: Int) {
        // Drop the alpha byte, keeping the RRGGBB part
        val hexColor = Integer.toHexString(selectedColor).substring(2, Integer.toHexString(selectedColor).length)

        // Example: opaque orange 0xFFFF9000 gives "ffff9000", so hexColor is "ff9000" and the
        // slices passed to fromHex are "ff", "90" and "00"; this relies on toHexString returning
        // eight digits, as it does when the alpha byte is 0x10 or more.
        redValue = fromHex(hexColor.substring(0, 2))
        greenValue = fromHex(hexColor.substring(2, 4))
        blueValue = fromHex(hexColor.substring(4, 6))

        // All three fields are set before any progress is assigned, so each listener call made
        // here builds selectColor from the full new color rather than a mix of old and new
        // channels.
        findViewById<SeekBar>(R.id.redSeekBar).progress = redValue
        findViewById<SeekBar>(R.id.greenSeekBar).progress = greenValue
        findViewById<SeekBar>(R.id.blueSeekBar).progress = blueValue
    }

    /**
     * Swatch colors as "#RRGGBB" strings for Color.parseColor; RED, GREEN and BLUE also tint the
     * matching sliders.
     */
    companion object {
        private const val BLACK = "#000000"
        private const val WHITE = "#ffffff"
        private const val RED = "#ff0000"
        private const val ORANGE = "#ff9000"
        private const val YELLOW = "#ffcc00"
        private const val GREEN = "#67d61d"
        private const val LIGHT_BLUE = "#13f0f3"
        private const val BLUE = "#222ed6"
        private const val PURPLE = "#6213f3"
    }
}
