/*
 * Callbacks for closing or adding a DrawingText; both accept null.
 */
package am.appwise.reportingtool.listeners

import am.appwise.reportingtool.utils.DrawingText

interface OnDraggableTextCloseListener {
    fun onClose(drawingText: DrawingText?)
    fun onAdd(drawingText: DrawingText?)
}
