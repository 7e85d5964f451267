package am.appwise.reportingtool.utils

import am.appwise.reportingtool.R

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.View

private fun displayMetrics(activity: Activity): DisplayMetrics =
    DisplayMetrics().also { activity.windowManager.defaultDisplay.getMetrics(it) }

fun getScreenWidth(activity: Activity): Int = displayMetrics(activity).widthPixels

fun getScreenHeight(activity: Activity): Int = displayMetrics(activity).heightPixels

/**
 * Shows the fragment in the activity's container; with addToBackStack, back returns to the one
 * before.
 */
fun replaceFragment(activity: AppCompatActivity, fragment: Fragment?, addToBackStack: Boolean) {
    val transaction = activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment!!)
    if (addToBackStack) {
        transaction.addToBackStack(null)
    }
    transaction.commit()
}

/**
 * The view as it is drawn, at its laid-out size.
 */
fun screenshot(view: View): Bitmap =
    Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

/**
 * One colour channel, 0 to 255, as two hex digits.
 */
fun toHex(value: Int): String = String.format("%02x", value)

fun fromHex(hex: String): Int = Integer.parseInt(hex, 16)
