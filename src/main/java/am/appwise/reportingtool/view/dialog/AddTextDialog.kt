/*
 * Collects a line of styled text and hands it back as a DrawingText. A TextWatcher rebuilds a
 * SpannableString from the field after every edit. The bold, italic and underline buttons each
 * toggle one shared span over that whole string and write it back into the field. The chosen color
 * comes back from a ColorPickerDialog through onColorSelected. On confirm, only the plain string,
 * the three style flags and the color reach dialogDismissListener, so the spans serve only as an
 * on-screen preview.
 */
package am.appwise.reportingtool.view.dialog

import am.appwise.reportingtool.R
import am.appwise.reportingtool.ReportingTool
import am.appwise.reportingtool.listeners.DialogDismissListener
import am.appwise.reportingtool.listeners.OnColorSelectedLisener
import am.appwise.reportingtool.utils.DrawingText
import am.appwise.reportingtool.view.customView.RoundedLinearLayout
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.RelativeLayout

class AddTextDialog(val activity: Activity) : Dialog(activity), OnColorSelectedLisener {

    /**
     * Receives the finished DrawingText on confirm; if it is null, confirming just closes the
     * dialog.
     */
    var dialogDismissListener: DialogDismissListener? = null
    private var isBold: Boolean = false
    private var isItalic: Boolean = false
    private var isUnderline: Boolean = false
    private var selectedColor: Int = Color.WHITE
    /**
     * Stays null until the first edit, so a style toggle pressed before typing leaves the text
     * alone and only flips its flag.
     */
    private var spannable: SpannableString? = null
    /**
     * Each style keeps a single span instance so that removeSpan can detach exactly the object
     * that setSpan attached.
     */
    private val boldSpan = StyleSpan(Typeface.BOLD)
    private val italicSpan = StyleSpan(Typeface.ITALIC)
    private val underlineSpan = UnderlineSpan()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_text)
        initColors()
        initField()
        initClicks()
    }

    private fun initColors() {
        findViewById<RelativeLayout>(R.id.root).setBackgroundColor(ReportingTool.colorContentBackground)
        findViewById<AppCompatTextView>(R.id.title).setTextColor(ReportingTool.colorSecondary)
        findViewById<AppCompatTextView>(R.id.positiveButton).setTextColor(ReportingTool.colorAccent)
        findViewById<AppCompatTextView>(R.id.negativeButton).setTextColor(ReportingTool.colorSecondary)
        val backgroundDrawable = ContextCompat.getDrawable(activity, R.drawable.bg_shapes_window)
        backgroundDrawable?.setColorFilter(ReportingTool.colorPrimaryLight, PorterDuff.Mode.SRC_IN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findViewById<RoundedLinearLayout>(R.id.textLayoutRoot).background = backgroundDrawable
        } else {
            @Suppress("DEPRECATION")
            findViewById<RoundedLinearLayout>(R.id.textLayoutRoot).setBackgroundDrawable(backgroundDrawable)
        }

    }

    private fun initField() {
        findViewById<AppCompatImageView>(R.id.color).setColorFilter(selectedColor)
        findViewById<TextInputEditText>(R.id.text).setTextColor(selectedColor)

        findViewById<View>(R.id.line).setBackgroundColor(ReportingTool.colorAccent)

        // The underline view follows focus: accent color while the field is focused, secondary
        // color otherwise.
        findViewById<TextInputEditText>(R.id.text).setOnFocusChangeListener { _, b ->
            if (b) {
                findViewById<View>(R.id.line).setBackgroundColor(ReportingTool.colorAccent)
            } else {
                findViewById<View>(R.id.line).setBackgroundColor(ReportingTool.colorSecondary)
            }
        }
        findViewById<TextInputEditText>(R.id.text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Building a SpannableString from the field's Spanned text copies its spans, so styles
            // already applied carry into the new copy; setText in the toggle methods also lands
            // here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                spannable = SpannableString(s)
            }
        })

    }



    private fun initClicks() {
        findViewById<AppCompatImageView>(R.id.bold).setOnClickListener {
            makeTextBold()
        }

        findViewById<AppCompatImageView>(R.id.italic).setOnClickListener {
            makeTextItalic()
        }

        findViewById<AppCompatImageView>(R.id.underline).setOnClickListener {
            makeTextUnderline()
        }

        findViewById<AppCompatImageView>(R.id.color).setOnClickListener {
            selectColor()
        }

        findViewById<AppCompatTextView>(R.id.positiveButton).setOnClickListener {
            positiveButtonClick()
        }

        findViewById<AppCompatTextView>(R.id.negativeButton).setOnClickListener {
            dismiss()
        }
    }

    /**
     * For "hello", enabling bold spans 0..5 with INCLUSIVE_INCLUSIVE, so text typed at either edge
     * is bolded too; a second press removes the span. The text is then written back and the cursor
     * moved to the end, position 5, so typing continues after it.
     */
    private fun makeTextBold() {
        if (!isBold) {
            spannable?.setSpan(boldSpan, 0, spannable!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        } else {
            spannable?.removeSpan(boldSpan)
        }
        findViewById<TextInputEditText>(R.id.text).setText(spannable)
        findViewById<TextInputEditText>(R.id.text).setSelection(findViewById<TextInputEditText>(R.id.text).length())
        isBold = !isBold
    }

    /**
     * Same toggle as makeTextBold, using italicSpan and isItalic.
     */
    private fun makeTextItalic() {
        if (!isItalic) {
            spannable?.setSpan(italicSpan, 0, spannable!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        } else {
            spannable?.removeSpan(italicSpan)
        }

        findViewById<TextInputEditText>(R.id.text).setText(spannable)
        findViewById<TextInputEditText>(R.id.text).setSelection(findViewById<TextInputEditText>(R.id.text).length())
        isItalic = !isItalic
    }

    /**
     * Same toggle as makeTextBold, using underlineSpan and isUnderline.
     */
    private fun makeTextUnderline() {
        if (!isUnderline) {
            spannable?.setSpan(underlineSpan, 0, spannable!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        } else {
            spannable?.removeSpan(underlineSpan)
        }
        findViewById<TextInputEditText>(R.id.text).setText(spannable)
        findViewById<TextInputEditText>(R.id.text).setSelection(findViewById<TextInputEditText>(R.id.text).length())
        isUnderline = !isUnderline
    }

    /**
     * Seeds the picker with the current color and registers this dialog, so the user's choice
     * arrives in onColorSelected.
     */
    private fun selectColor() {
        val colorPicker = ColorPickerDialog(activity, selectedColor)
        colorPicker.onColorSelectedListener = this
        colorPicker.show()
    }

    /**
     * The color is applied as the field's text color rather than as a span, so the whole text is
     * recolored at once. selectedColor is also stored here for positiveButtonClick.
     */
    override fun onColorSelected(selectedColor: Int) {
        findViewById<AppCompatImageView>(R.id.color).setColorFilter(selectedColor)
        this.selectedColor = selectedColor
        findViewById<TextInputEditText>(R.id.text).setTextColor(selectedColor)
    }

    private fun positiveButtonClick() {
        val text = findViewById<TextInputEditText>(R.id.text)
        // toString drops the spans, so style travels only through the flags. The position is
        // always 0,0 and is left for the receiver to place.
        val drawingText = DrawingText(
                text = text.text.toString(),
                textColor = selectedColor,
                isItalic = isItalic,
                isBold = isBold,
                isUnderline = isUnderline,
                x = 0f,
                y = 0f)
        dialogDismissListener?.onTextDialogDismiss(
                drawingText
        )
        dismiss()
    }
}
