package am.appwise.reportingtool.utils

/**
 * A shape added to the drawing: type 0 is a rounded square, 1 a circle.
 */
data class Shape(val type: Int)
