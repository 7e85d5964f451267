/*
 * Callback that receives a chosen thickness as a Float value.
 */
package am.appwise.reportingtool.listeners

interface OnThicknessSelectedListener {
    fun onThicknessSelected(thickness: Float)
}
