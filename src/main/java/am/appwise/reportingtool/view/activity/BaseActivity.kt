/*
 * Common base for the tool's activities; onCreate only defers to AppCompatActivity.
 */
package am.appwise.reportingtool.view.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
