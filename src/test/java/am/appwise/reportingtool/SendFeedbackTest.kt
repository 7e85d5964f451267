/*
 * Sends reports from the editor to a local MockWebServer and checks the multipart request, the
 * server's reply as a toast and whether the activity closes, then checks the mobile signal label
 * and the rounded views' corners. send runs the flow in a fixed order: editor open, battery level
 * broadcast, client pointed at the server, send screen, answer queued, send tapped, then a wait
 * for the toast that either callback shows.
 */
package am.appwise.reportingtool

import am.appwise.reportingtool.repo.RetrofitClient
import am.appwise.reportingtool.utils.OnStrengthGetListener
import am.appwise.reportingtool.utils.getNetworkStrength
import am.appwise.reportingtool.view.activity.ReportBugActivity
import am.appwise.reportingtool.view.customView.RoundedFrameLayout
import am.appwise.reportingtool.view.customView.RoundedImageView
import am.appwise.reportingtool.view.customView.RoundedLinearLayout
import am.appwise.reportingtool.view.fragment.SendFeedbackFragment
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthTdscdma
import android.telephony.CellSignalStrengthWcdma
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.CellSignalStrengthGsmBuilder
import org.robolectric.shadows.ShadowNetworkInfo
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
        // A sticky broadcast stays readable after it is sent, so the battery level 80 is what the
        // report's battery status carries.
        editor.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80))
        // Set before the send button is tapped, so the report goes to this server.
        RetrofitClient.baseUrl = server.url("/api/v1/").toString()
        editor.click(R.id.next)
        // Queued before the tap so that the server answers this report with it.
        server.enqueue(response)
        editor.click(R.id.send)
        // Waits up to 10 s for the request; the !! fails the test if none arrived.
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        // The answer comes on OkHttp's thread and is posted to the main looper.
        val deadline = System.currentTimeMillis() + 10000
        // Polls every 20 ms, running the main looper's posted work, until a toast appears or 10 s
        // pass.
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
        // ISO-8859-1 maps each byte to one character, so the PNG signature byte 0x89 survives as
        // the character checked below.
        val body = request.body.readString(Charsets.ISO_8859_1)
        // Takes the body part's content: past its disposition line, lazily up to the blank line
        // that ends its headers, then up to the next boundary.
        val json = Regex("name=\"body\"\r\n.*?\r\n\r\n(.*?)\r\n--", RegexOption.DOT_MATCHES_ALL).find(body)!!.groupValues[1]
        val report = JsonParser.parseString(json).asJsonObject
        assertEquals("example-access-token", report["access_token"].asString)
        // The reported activity is the host whose dialog opened the flow.
        assertEquals("am.appwise.reportingtool.example.HostActivity", report["activity_name"].asString)
        assertEquals("user-42", report["user_data"].asString)
        // app_id comes from the context's package name, which in this test setup is the library's.
        assertEquals("am.appwise.reportingtool", report["app_id"].asString)
        val device = report["device"].asJsonObject
        assertEquals(80, device["battery"].asJsonObject["status"].asInt)
        assertEquals("Android VANILLA_ICE_CREAM", device["os_name"].asString)
        assertEquals("No IMEI", device["imei"].asString)
        assertTrue(report["network"].asJsonObject.has("type"))
        assertTrue(report["language"].asJsonObject.has("locale"))
        // No location was delivered before the send, so the default 0.0 is sent.
        assertEquals(0.0, report["location"].asJsonObject["latitude"].asDouble, 0.0)
        assertTrue(body.contains("Content-Type: image/png\r\nContent-Length: ") && body.contains("\u0089PNG"))

        assertEquals("Report received", ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
    }

    @Test
    fun aServerErrorKeepsTheSendScreenAndShowsTheError() {
        val (editor, _) = send(MockResponse().setResponseCode(500))
        // A 500 answer goes to the error callback: its message is shown as a toast, and the send
        // screen stays with the activity open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unsuccessfull"))
        assertFalse(editor.isFinishing)
        assertTrue(editor.shownFragment() is SendFeedbackFragment)
    }

    @Test
    fun aMobileSignalIsReadOnceAndLabelledByItsLevel() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        val strengths = mutableListOf<String>()
        getNetworkStrength(context, object : OnStrengthGetListener {
            override fun onSignalStrengthGet(strength: String) {
                strengths += strength
            }
        })
        // -73 dBm is 20 on the GSM 0-31 scale, -109 is 2.
        listOf(-73, -109).forEach { rssi ->
            shadowOf(context.getSystemService(TelephonyManager::class.java)).setSignalStrength(SignalStrength(CellSignalStrengthCdma(),
                    CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build(), CellSignalStrengthWcdma(),
                    CellSignalStrengthTdscdma(), CellSignalStrengthLte(), CellSignalStrengthNr()))
        }
        // Two signal strengths were pushed, but only the first, -73 dBm, was reported, and it got
        // the label shown.
        assertEquals(listOf("Very good signal"), strengths)
    }

    @Test
    fun theRoundedViewsKeepTheirCornersRoundAfterAShrink() {
        val context = RuntimeEnvironment.getApplication()
        // Each view is drawn at 200 px and then at 100 px, to check that the corner clipping
        // follows the new size.
        listOf(RoundedFrameLayout(context), RoundedLinearLayout(context), RoundedImageView(context)).forEach { view ->
            if (view is ViewGroup) {
                // As in the add-text dialog, a background lets the layout draw.
                view.setBackgroundColor(Color.TRANSPARENT)
                // A blue child fills the group, so any pixel that is not clipped away is blue.
                view.addView(View(context).apply { setBackgroundColor(Color.BLUE) }, MATCH_PARENT, MATCH_PARENT)
            } else {
                (view as RoundedImageView).setImageDrawable(ColorDrawable(Color.BLUE))
            }
            fun drawnAt(size: Int) = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also {
                view.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY))
                view.layout(0, 0, size, size)
                view.draw(Canvas(it))
            }
            drawnAt(200)
            val shrunk = drawnAt(100)
            // The centre of the 100 px drawing stays blue, while its corner pixel falls outside
            // the rounded clip.
            assertEquals(Color.BLUE, shrunk.getPixel(50, 50))
            assertEquals(Color.TRANSPARENT, shrunk.getPixel(99, 99))
        }
    }
}
