/*
 * Callback that receives a signal strength given as a string.
 */
package am.appwise.reportingtool.utils

interface OnStrengthGetListener {
    fun onSignalStrengthGet(strength: String)
}
