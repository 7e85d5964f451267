/*
 * Holds text with its styling and an on-screen position; only x and y can change.
 */
package am.appwise.reportingtool.utils

import android.graphics.Color

data class DrawingText(
    val text: String,
    val textColor: Int = Color.RED,
    val textSize: Float = 80f,
    val isBold: Boolean = false,
    val isItalic: Boolean = false,
    val isUnderline: Boolean = false,
    var x: Float,
    var y: Float
)
