/*
 * ReportingTool implements it to open its dialog through the activity's fragment manager.
 */
package am.appwise.reportingtool.listeners

import android.support.v7.app.AppCompatActivity

interface OnShakeListener {
    fun onShake(activity: AppCompatActivity?)
}
