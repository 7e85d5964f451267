package am.appwise.reportingtool

import am.appwise.reportingtool.repo.RetrofitClient
import am.appwise.reportingtool.view.activity.ReportBugActivity
import am.appwise.reportingtool.view.fragment.SendFeedbackFragment
import android.content.Intent
import android.os.BatteryManager
import android.telephony.TelephonyManager
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SendFeedbackTest {

    companion object {
        // The report client is built once, so every test sends to this one server.
        private val server by lazy { MockWebServer().apply { start() } }
    }

    private fun send(response: MockResponse): Pair<ReportBugActivity, RecordedRequest> {
        val editor = startReportFlow(R.id.bug)
        editor.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80))
        shadowOf(editor.getSystemService(TelephonyManager::class.java)).setImei("490154203237518")
        RetrofitClient.baseUrl = server.url("/api/v1/").toString()
        editor.click(R.id.next)
        server.enqueue(response)
        editor.click(R.id.send)
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        // The answer comes on OkHttp's thread and is posted to the main looper.
        val deadline = System.currentTimeMillis() + 10000
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        return editor to request
    }

    @Test
    fun aReportReachesTheServerWithTheDeviceStateAndScreenshotAndCloses() {
        ReportingTool.userData = "user-42"
        val (editor, request) = send(MockResponse().setBody("Report received"))

        assertEquals("/api/v1/report", request.path)
        val body = request.body.readString(Charsets.ISO_8859_1)
        val json = Regex("name=\"body\"\r\n.*?\r\n\r\n(.*?)\r\n--", RegexOption.DOT_MATCHES_ALL).find(body)!!.groupValues[1]
        val report = JsonParser.parseString(json).asJsonObject
        assertEquals("example-access-token", report["access_token"].asString)
        assertEquals("am.appwise.reportingtool.example.HostActivity", report["activity_name"].asString)
        assertEquals("user-42", report["user_data"].asString)
        assertEquals("am.appwise.reportingtool", report["app_id"].asString)
        val device = report["device"].asJsonObject
        assertEquals(80, device["battery"].asJsonObject["status"].asInt)
        assertEquals("Android VANILLA_ICE_CREAM", device["os_name"].asString)
        assertTrue(report["network"].asJsonObject.has("type"))
        assertTrue(report["language"].asJsonObject.has("locale"))
        assertEquals(0.0, report["location"].asJsonObject["latitude"].asDouble, 0.0)
        assertTrue(body.contains("Content-Type: image/png\r\nContent-Length: ") && body.contains("\u0089PNG"))

        assertEquals("Report received", ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
    }

    @Test
    fun aServerErrorKeepsTheSendScreenAndShowsTheError() {
        val (editor, _) = send(MockResponse().setResponseCode(500))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unsuccessfull"))
        assertFalse(editor.isFinishing)
        assertTrue(editor.shownFragment() is SendFeedbackFragment)
    }
}
