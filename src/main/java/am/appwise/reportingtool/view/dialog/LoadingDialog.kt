/*
 * Shows a dialog that cannot be cancelled, with a spinning progress bar tinted in the accent
 * color.
 */
package am.appwise.reportingtool.view.dialog

import am.appwise.reportingtool.R
import am.appwise.reportingtool.ReportingTool

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.ProgressBar

class LoadingDialog(context: Context?) : Dialog(context) {


    override fun setContentView(view: View?) {
        super.setContentView(view)
        // This calls the layout-resource overload rather than this method, so there is no
        // recursion, and the layout replaces the view just passed in.
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
        findViewById<ProgressBar>(R.id.loading)
                .indeterminateDrawable.setColorFilter(ReportingTool.colorAccent, PorterDuff.Mode.SRC_IN)
    }
}
