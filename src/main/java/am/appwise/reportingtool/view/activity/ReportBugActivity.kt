/*
 * Shows a screenshot read from the app cache in one of two flows: a bug flow that starts on
 * ReportBugFragment, or a feedback-only flow that opens SendFeedbackFragment directly. onCreate
 * reads the extras and the bitmap before any view setup that depends on them. In the bug flow,
 * "next" pushes a feedback fragment built from the edited bitmap onto the back stack, morphs the
 * close icon into a back arrow, and slides send in while next slides out. Home or back pops that
 * fragment and reverses both changes. Send only forwards the tap to whichever OnSendClickListener
 * is registered.
 */
package am.appwise.reportingtool.view.activity

import am.appwise.reportingtool.R
import am.appwise.reportingtool.ReportingTool
import am.appwise.reportingtool.utils.replaceFragment
import am.appwise.reportingtool.view.fragment.ReportBugFragment
import am.appwise.reportingtool.view.fragment.SendFeedbackFragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager

import kotlinx.android.synthetic.main.activity_report_bug.*

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

class ReportBugActivity : BaseActivity() {

    private var animatedVectorDrawableClose: AnimatedVectorDrawable? = null
    private var animatedVectorDrawableBack: AnimatedVectorDrawable? = null
    private var reportBugFragment: ReportBugFragment? = null
    private var sendFeedbackFragment: SendFeedbackFragment? = null

    private var screenshotImage: Bitmap? = null
    /**
     * True selects the bug flow and false the feedback-only flow; initExtras overwrites this from
     * the intent, where a missing extra means true.
     */
    var report: Boolean = false
    var activityName = ""

    /**
     * Receives taps on send; while it is null, tapping send does nothing.
     */
    var onSendClickListener: OnSendClickListener? = null

    interface OnSendClickListener {
        fun onSendClick()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_bug)
        setSupportActionBar(toolbar)

        // Must run first, because initCloseButton reads report and initFirstFragment reads
        // screenshotImage and activityName.
        initExtras()

        initColors()

        initCloseButton()

        initFirstFragment()

        initClicks()

        // From KitKat on, clears the translucent status and navigation bar flags for this window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

    }

    private fun initExtras() {
        report = intent.getBooleanExtra(REPORT, true)
        activityName = intent.getStringExtra(ACTIVITY)

        // The screenshot is read from the cache file named "report"
        val directory = baseContext.cacheDir
        val f = File(directory, "report")

        // If the cache file is absent, the exception is printed and fis stays null when it reaches
        // decodeStream.
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(f)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        screenshotImage = BitmapFactory.decodeStream(fis)
        fis?.close()
    }

    private fun initColors() {
        root.setBackgroundColor(ReportingTool.colorContentBackground)
        toolbar.setBackgroundColor(ReportingTool.colorPrimary)
        send.setImageResource(
                if (ReportingTool.lightToolbar)
                    R.drawable.ic_send_black_24dp
                else
                    R.drawable.ic_send_white_24dp
        )
        // The title text follows the same lightToolbar choice as the send and close icons, black
        // on a light toolbar and white otherwise.
        toolbarTitle.setTextColor(ContextCompat.getColor(this, if (ReportingTool.lightToolbar) R.color.colorBlack else R.color.colorWhite))
    }

    private fun initCloseButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animatedVectorDrawableClose = ContextCompat.getDrawable(this,
                    if (ReportingTool.lightToolbar) R.drawable.ic_close_animated_vector_black else R.drawable.ic_close_animated_vector)
                    as AnimatedVectorDrawable?
            home.setImageDrawable(animatedVectorDrawableClose)
        } else {
            home.setImageResource(if (ReportingTool.lightToolbar) R.drawable.ic_close_black_24dp else R.drawable.ic_close_white_24dp)
        }

        // In the feedback-only flow there is no second step, so next is hidden; in the bug flow
        // send starts 150 px to the right, where hideNextWithAnimation later slides it in from.
        if (!report) {
            next.visibility = View.GONE
        } else {
            send.translationX = 150f
        }
    }

    private fun initFirstFragment() {
        reportBugFragment = ReportBugFragment.newInstance(screenshotImage)
        // Both fragments start from the unedited screenshot; this instance is shown only in the
        // feedback-only flow, because next builds a new one from the edited bitmap.
        sendFeedbackFragment = SendFeedbackFragment.newInstance(screenshotImage, activityName)

        if (report) {
            // Not added to the back stack, so the entry count stays 0 on the first screen and home
            // or back closes the activity.
            replaceFragment(this, reportBugFragment, false)
        } else {
            replaceFragment(this, sendFeedbackFragment, false)
        }
    }

    private fun initClicks() {
        home.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Zero entries means the first fragment is showing, so the activity
                        // closes; otherwise the pushed feedback fragment is popped and the icon
                        // and buttons return to their first-step state.
                        if (supportFragmentManager.backStackEntryCount == 0) {
                            finish()
                        } else {
                            animateBack()
                            showNextWithAnimation()
                            supportFragmentManager.popBackStack()
                        }
                    }
                }
        )

        next.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        animateClose()
                        hideNextWithAnimation()

                        // Uses reportBugFragment's finalBitmap so the edits made on the first step
                        // reach the feedback fragment; true adds this step to the back stack so
                        // home and back can pop it.
                        replaceFragment(this@ReportBugActivity, SendFeedbackFragment.newInstance(reportBugFragment?.getFinalBitmap(),
                                activityName), true)
                    }
                }
        )

        send.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        onSendClickListener?.onSendClick()
                    }
                }
        )
    }

    /**
     * Follows the same rule as the home button, so the system back key and the toolbar close or
     * back icon behave alike.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            animateBack()
            showNextWithAnimation()
            supportFragmentManager.popBackStack()
        }
    }

    private fun showNextWithAnimation() {
        // Next goes 150 → -5 → 0, a small overshoot before it settles in place, while send goes 0
        // → -5 → 150, leaving view; hideNextWithAnimation runs the same values in reverse.
        val objectAnimator = ObjectAnimator.ofFloat(next, "translationX", 150f, -5f, 0f)
        val objectAnimator2 = ObjectAnimator.ofFloat(send, "translationX", 0f, -5f, 150f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(objectAnimator, objectAnimator2)
        animatorSet.start()
    }

    private fun hideNextWithAnimation() {
        val objectAnimator = ObjectAnimator.ofFloat(next, "translationX", 0f, -5f, 150f)
        val objectAnimator2 = ObjectAnimator.ofFloat(send, "translationX", 150f, -5f, 0f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(objectAnimator, objectAnimator2)
        animatorSet.start()
    }

    /**
     * Plays the close-to-back morph on the current icon, then loads a back drawable and sets it on
     * home 550 ms later; animateBack starts that drawable on the next return. Before Lollipop the
     * static arrow is set immediately.
     */
    private fun animateClose() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animatedVectorDrawableClose?.start()

            animatedVectorDrawableBack = ContextCompat.getDrawable(this,
                    if (ReportingTool.lightToolbar) R.drawable.ic_back_animated_vector_black else R.drawable.ic_back_animated_vector)
                    as AnimatedVectorDrawable?
            Handler().postDelayed(
                    object : Runnable {
                        override fun run() {
                            home.setImageDrawable(animatedVectorDrawableBack)
                        }
                    }, 550L
            )
        } else {
            home.setImageResource(if (ReportingTool.lightToolbar) R.drawable.ic_arrow_back_black_24dp else R.drawable.ic_arrow_back_white_24dp)
        }
    }

    /**
     * Mirror of animateClose: plays the back-to-close morph and after 550 ms installs a newly
     * loaded close drawable, which animateClose will start on the next forward step.
     */
    private fun animateBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animatedVectorDrawableBack?.start()

            animatedVectorDrawableClose = ContextCompat.getDrawable(this,
                    if (ReportingTool.lightToolbar) R.drawable.ic_close_animated_vector_black else R.drawable.ic_close_animated_vector)
                    as AnimatedVectorDrawable?
            Handler().postDelayed(
                    object : Runnable {
                        override fun run() {
                            home.setImageDrawable(animatedVectorDrawableClose)
                        }
                    }, 550L
            )
        } else {
            home.setImageResource(if (ReportingTool.lightToolbar) R.drawable.ic_close_black_24dp else R.drawable.ic_close_white_24dp)
        }
    }

    companion object {
        private val REPORT = "report"
        private val ACTIVITY = "activity"

        /**
         * The screenshot must already be written to the cache file read by initExtras; report
         * picks the flow, and activityName is passed to SendFeedbackFragment.
         */
        fun start(context: Context, report: Boolean, activityName: String) {
            val starter = Intent(context, ReportBugActivity::class.java)
            starter.putExtra(REPORT, report)
            starter.putExtra(ACTIVITY, activityName)
            context.startActivity(starter)
        }
    }
}
