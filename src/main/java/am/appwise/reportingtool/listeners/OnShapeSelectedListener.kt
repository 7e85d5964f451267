package am.appwise.reportingtool.listeners

import am.appwise.reportingtool.utils.Shape

/**
 * Receives the shape chosen in the shape dialog.
 */
interface OnShapeSelectedListener {
    fun onShapeSelected(shape: Shape)
}
