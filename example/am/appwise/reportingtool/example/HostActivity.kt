/*
 * The host app's part, as an app that embeds ReportingTool writes it: it sets the access token,
 * points reports at the stand-in server (stubs/server) on this machine, starts the tool with
 * shake-to-open, and has a button that opens the reporting dialog.
 */
package am.appwise.reportingtool.example

import am.appwise.reportingtool.ReportingTool
import am.appwise.reportingtool.repo.RetrofitClient
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button

class HostActivity : AppCompatActivity() {

    lateinit var reportButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        // A host app gives its activities an AppCompat theme in its manifest.
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar)
        super.onCreate(savedInstanceState)
        ReportingTool.accessToken = "example-access-token"
        RetrofitClient.baseUrl = "http://localhost:8080/api/v1/"
        ReportingTool.initTool(this, true)

        reportButton = Button(this)
        reportButton.text = "Report"
        reportButton.setOnClickListener { ReportingTool.showDialog() }
        setContentView(reportButton)
    }
}
