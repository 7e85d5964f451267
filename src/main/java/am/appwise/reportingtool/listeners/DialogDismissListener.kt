/*
 * Callback contract that takes a DrawingText when a text dialog is dismissed.
 */
package am.appwise.reportingtool.listeners

import am.appwise.reportingtool.utils.DrawingText

interface DialogDismissListener {
    fun onTextDialogDismiss(text: DrawingText)
}
