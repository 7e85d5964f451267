/*
 * Callback that receives a chosen color as an Int value.
 */
package am.appwise.reportingtool.listeners

interface OnColorSelectedLisener {
    fun onColorSelected(color: Int)
}
