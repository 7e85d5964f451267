/*
 * Holds the reporting dialog's setup (theme colors, user data, access token, title), which callers
 * set before initTool. initTool needs a non-empty token, stores the activity, fills each color
 * still 0 from library resources, builds the dialog and, if asked, starts a shake detector that
 * opens it. showDialog opens the same dialog on demand, so it must follow initTool. The dialog's
 * disable-shake callback clears showOnShake, after which shakes do nothing.
 */
package am.appwise.reportingtool

import am.appwise.reportingtool.listeners.DisableShakeCallback
import am.appwise.reportingtool.listeners.OnShakeListener
import am.appwise.reportingtool.utils.ShakeDetector
import am.appwise.reportingtool.view.dialog.ReportingDialog
import android.annotation.SuppressLint
import android.content.Context
import android.hardware.SensorManager
import android.support.v7.app.AppCompatActivity
import android.support.v4.content.ContextCompat
import android.util.Log

@SuppressLint("StaticFieldLeak")
object ReportingTool {

    /**
     * Set only by initTool; reading it earlier, as showDialog does, throws because it is lateinit.
     */
    lateinit var activity: AppCompatActivity

    private var sensorManager: SensorManager? = null

    private var shakeDetector: ShakeDetector? = null

    /**
     * Internal so dialog code can change it; here it is only read, to keep a shake from opening a
     * second dialog.
     */
    internal var isShowingOnShake = false

    /**
     * Starts true and is cleared only by the dialog's disable-shake callback; nothing here sets it
     * back to true.
     */
    private var showOnShake = true

    /**
     * Counts shake-opened dialogs over every initTool call; it is never reset.
     */
    private var showCount = 0

    @SuppressLint("StaticFieldLeak")
    private lateinit var dialog: ReportingDialog

    /**
     * Zero means unset: initTool swaps each zero color for a library resource color, so a caller's
     * color equal to 0 is replaced too.
     */
    var colorPrimary: Int = 0
    var colorPrimaryDark: Int = 0
    var colorPrimaryLight: Int = 0
    var colorAccent: Int = 0
    var colorContentBackground: Int = 0
    var colorSecondary: Int = 0
    var colorDialogTitle: Int = 0
    var colorInput: Int = 0

    val lightToolbar = false

    var userData: String = ""
    /**
     * Must be non-empty before initTool or showDialog, or they throw IllegalAccessException.
     */
    var accessToken: String = ""
    var dialogtitle: String = ""

    fun initTool(activity: AppCompatActivity, showOnShake: Boolean) {
        if (accessToken == "") {
            throw IllegalAccessException("You must set access token to use this lib")
        }
        this.activity = activity
        colorPrimary = if (colorPrimary == 0) ContextCompat.getColor(activity, R.color.colorPrimary) else colorPrimary
        colorPrimaryDark = if (colorPrimaryDark == 0) ContextCompat.getColor(activity, R.color.colorPrimaryDark) else colorPrimaryDark
        colorPrimaryLight = if (colorPrimaryLight == 0) ContextCompat.getColor(activity, R.color.colorPrimaryLight) else colorPrimaryLight
        colorAccent = if (colorAccent == 0) ContextCompat.getColor(activity, R.color.colorAccent) else colorAccent
        colorContentBackground = if (colorContentBackground == 0) ContextCompat.getColor(activity, R.color.colorDarkGray) else colorContentBackground
        colorSecondary = if (colorSecondary == 0) ContextCompat.getColor(activity, R.color.colorLightGray) else colorSecondary
        colorDialogTitle = if (colorDialogTitle == 0) ContextCompat.getColor(activity, R.color.colorLightGray) else colorDialogTitle
        colorInput = if (colorInput == 0) ContextCompat.getColor(activity, R.color.colorDarkGray) else colorInput

        // Each call builds a new dialog, replacing the one an earlier call made.
        dialog = ReportingDialog.newInstance()
        dialog.disableShake = object : DisableShakeCallback {
            override fun disableShake() {
                this@ReportingTool.showOnShake = false
            }
        }
        // A detector that an earlier call started stops listening, so it no longer holds that
        // activity.
        shakeDetector?.let { sensorManager?.unregisterListener(it) }
        // This is the parameter, which shadows the field of the same name; false skips the
        // detector but leaves the field unchanged.
        if (showOnShake) {
            sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
            val shakeDetector = ShakeDetector(activity, object : OnShakeListener {
                override fun onShake(activity: AppCompatActivity?) {
                    if (!this@ReportingTool.showOnShake) {
                        return
                    }
                    // ReportingDialog.onDismiss sets isShowingOnShake back to false, so a shake
                    // opens the dialog only while none is showing.
                    if (!isShowingOnShake) {
                        showCount += 1
                        Log.e("Count", showCount.toString())
                        // Only the fifth and sixth shake-opened dialogs are asked to show the
                        // option that stops opening on shake.
                        if (showCount in 5..6) {
                            dialog.setHideShake(true)
                        }
                        dialog.show(activity!!.supportFragmentManager, "")
                    }
                }
            })
            // Started only when the sensor service was found; the detector is kept so the next
            // initTool call can unregister it.
            sensorManager?.let { shakeDetector.start(it) }
            this.shakeDetector = shakeDetector
        }
    }

    fun showDialog() {
        if (accessToken == "") {
            throw IllegalAccessException("You must set access token to use this lib")
        }
        dialog.show(activity.supportFragmentManager, "")
    }
}
