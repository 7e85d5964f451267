/*
 * Callback reporting, as a boolean, whether a bitmap is now selected.
 */
package am.appwise.reportingtool.listeners

interface OnBitmapSelectedListener {
    fun onBitmapSelected(selected: Boolean)
}
