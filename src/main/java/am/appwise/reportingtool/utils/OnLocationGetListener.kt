/*
 * Callback that receives a platform location, which may be null.
 */
package am.appwise.reportingtool.utils

interface OnLocationGetListener {
    fun onLocationGet(fusedLocation: android.location.Location?)
}
