/*
 * Callback pair: onTouchDown gets a drawing Bitmap, onTouchUp gets nothing.
 */
package am.appwise.reportingtool.listeners

import android.graphics.Bitmap

interface ForceTouchListener {
    fun onTouchDown(drawing: Bitmap)
    fun onTouchUp()
}
