/*
 * Common base for the tool's fragments, which are shown only inside the tool's activities.
 */
package am.appwise.reportingtool.view.fragment

import am.appwise.reportingtool.view.activity.BaseActivity
import android.support.v4.app.Fragment

abstract class BaseFragment : Fragment() {

    val baseActivity: BaseActivity
        get() = activity as BaseActivity
}
