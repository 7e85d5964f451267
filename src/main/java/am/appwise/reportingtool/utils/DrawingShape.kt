/*
 * Pairs one drawn Path with the colour and stroke size it was drawn with.
 */
package am.appwise.reportingtool.utils

import android.graphics.Path

data class DrawingShape(val color: Int, val size: Float, val path: Path)
