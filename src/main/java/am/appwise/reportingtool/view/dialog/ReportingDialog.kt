/*
 * Shows a small popup that offers to report a bug, send feedback, turn off shake detection or open
 * a mail composer. show() sets the shared ReportingTool.isShowingOnShake flag, and onDismiss
 * clears it. Whether the shake row shows is set by setHideShake; if the view does not exist yet,
 * the value is kept in showShakeRow and applied in onViewCreated. For a bug or feedback report, a
 * screenshot of the host activity is written to the cache file "report" before ReportBugActivity
 * starts. The dialog then closes.
 */
package am.appwise.reportingtool.view.dialog

import am.appwise.reportingtool.R
import am.appwise.reportingtool.ReportingTool
import am.appwise.reportingtool.listeners.DisableShakeCallback
import am.appwise.reportingtool.utils.screenshot
import am.appwise.reportingtool.view.activity.ReportBugActivity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ReportingDialog : DialogFragment() {

    /**
     * Called after the dialog is dismissed from the shake row. If it is null, tapping the row only
     * hides the row and closes the dialog.
     */
    var disableShake: DisableShakeCallback? = null

    /**
     * What setHideShake was asked before the view existed; onViewCreated applies it once.
     */
    private var showShakeRow = false

    override fun show(manager: FragmentManager, tag: String) {
        // Committing after the host has saved its state throws IllegalStateException; it is
        // logged and the dialog is not shown, so the next shake may show it.
        // While the dialog shows, shakes leave it alone; onDismiss clears the flag.
        ReportingTool.isShowingOnShake = true
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        } catch (e: IllegalStateException) {
            Log.d("ReportingDialog", "Exception", e)
            ReportingTool.isShowingOnShake = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reporting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Makes the window background transparent so the default dialog frame is not drawn around
        // the inflated layout.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val headerBg = ContextCompat.getDrawable(activity!!, R.drawable.bg_main_header)
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with the accent
        // colour. A null drawable is skipped and the header keeps no background.
        headerBg?.setColorFilter(ReportingTool.colorAccent, PorterDuff.Mode.SRC_IN)

        // setBackground exists only from API 16. Older devices take the deprecated
        // setBackgroundDrawable path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.findViewById<FrameLayout>(R.id.header).background = headerBg
        } else {
            view.findViewById<FrameLayout>(R.id.header).setBackgroundDrawable(headerBg)
        }

        view.findViewById<AppCompatTextView>(R.id.title).setTextColor(ReportingTool.colorDialogTitle)
        view.findViewById<AppCompatTextView>(R.id.title).text = ReportingTool.dialogtitle

        view.findViewById<LinearLayout>(R.id.bug).setOnClickListener { reportABug() }
        view.findViewById<LinearLayout>(R.id.feedback).setOnClickListener { sendFeedback() }
        view.findViewById<LinearLayout>(R.id.shake).setOnClickListener { disableShake() }
        view.findViewById<AppCompatImageView>(R.id.logo).setOnClickListener { sendEmailToAppwise() }

        // Applies the stored value and then resets it. If the view is created again later, the row
        // is hidden unless setHideShake(true) is called again.
        setHideShake(showShakeRow)
        showShakeRow = false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Lets the next shake open the dialog again.
        ReportingTool.isShowingOnShake = false
    }

    private fun reportABug() {
        // Captures the activity's own window. The dialog lives in a separate window, so it is not
        // part of the capture. The PNG is written before ReportBugActivity starts. true marks a
        // bug report, and the host class name is passed along.
        cacheBitmap(screenshot(activity!!.window.decorView.rootView))
        ReportBugActivity.start(activity!!, true, activity!!.javaClass.canonicalName)
        dismiss()
    }

    private fun sendFeedback() {
        cacheBitmap(screenshot(activity!!.window.decorView.rootView))
        // Same flow as reportABug, but false marks the report as feedback.
        ReportBugActivity.start(activity!!, false, activity!!.javaClass.canonicalName)
        dismiss()
    }

    // Saves the screenshot as PNG to the cache file "report" for the report screen
    private fun cacheBitmap(screenshotBmp: Bitmap) {
        val cacheDir = activity!!.cacheDir
        val f = File(cacheDir, "report")
        try {
            val out = FileOutputStream(f)
            // Writing a PNG ignores the quality value of 100. If opening or writing fails, only a
            // stack trace is printed and ReportBugActivity still starts, so any earlier "report"
            // file stays as it was.
            screenshotBmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun disableShake() {
        // The row is hidden first, then the dialog is dismissed (which clears the shake flag), and
        // only then is the callback run.
        view!!.findViewById<LinearLayout>(R.id.shake).visibility = View.GONE
        dismiss()
        disableShake?.disableShake()
    }

    /**
     * true shows the shake row, false hides it. Before the view exists the wish is kept for
     * onViewCreated.
     */
    fun setHideShake(show: Boolean) {
        // view is null before onCreateView and after onDestroyView. In that case the value waits
        // in showShakeRow and takes effect only when the view is next created.
        if (view == null) {
            showShakeRow = show
            return
        }
        if (show) {
            view!!.findViewById<LinearLayout>(R.id.shake).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.shake).visibility = View.GONE
        }
    }

    private fun sendEmailToAppwise() {
        val sendEmailIntent = Intent(Intent.ACTION_SENDTO)
        sendEmailIntent.type = "text/plain"
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mail.
        sendEmailIntent.data = Uri.parse("mailto:")
        sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reporting tool")
        activity!!.startActivity(sendEmailIntent)
    }

    companion object {
        /**
         * Takes no arguments. Shake-row visibility and the callback are set on the returned
         * instance.
         */
        fun newInstance(): ReportingDialog {
            return ReportingDialog()
        }
    }
}
