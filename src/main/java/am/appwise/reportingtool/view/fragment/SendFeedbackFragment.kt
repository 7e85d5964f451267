/*
 * Shows the screenshot that will be sent, labelled with the reported activity's name, and sends
 * the report when the activity's send button is tapped. Location and signal strength are asked for
 * when the screen opens; a send takes whatever of them has arrived by then.
 */
package am.appwise.reportingtool.view.fragment

import am.appwise.reportingtool.R
import am.appwise.reportingtool.ReportingTool
import am.appwise.reportingtool.repo.ApiManager
import am.appwise.reportingtool.utils.Device
import am.appwise.reportingtool.utils.Language
import am.appwise.reportingtool.utils.Location
import am.appwise.reportingtool.utils.Network
import am.appwise.reportingtool.utils.OnLocationGetListener
import am.appwise.reportingtool.utils.OnStrengthGetListener
import am.appwise.reportingtool.utils.ReportingObject
import am.appwise.reportingtool.utils.currentDate
import am.appwise.reportingtool.utils.deviceCodename
import am.appwise.reportingtool.utils.deviceLanguage
import am.appwise.reportingtool.utils.deviceLanguageCode
import am.appwise.reportingtool.utils.deviceLocale
import am.appwise.reportingtool.utils.deviceModel
import am.appwise.reportingtool.utils.deviceName
import am.appwise.reportingtool.utils.deviceVendor
import am.appwise.reportingtool.utils.getAppVersion
import am.appwise.reportingtool.utils.getBattery
import am.appwise.reportingtool.utils.getCPUName
import am.appwise.reportingtool.utils.getImei
import am.appwise.reportingtool.utils.getLocation
import am.appwise.reportingtool.utils.getLogs
import am.appwise.reportingtool.utils.getNetworkStrength
import am.appwise.reportingtool.utils.getNetworkType
import am.appwise.reportingtool.utils.getOSName
import am.appwise.reportingtool.utils.getOSVersion
import am.appwise.reportingtool.utils.getRamSize
import am.appwise.reportingtool.utils.getSDKVersion
import am.appwise.reportingtool.utils.getScreenResolution
import am.appwise.reportingtool.utils.getScreenSize
import am.appwise.reportingtool.view.activity.ReportBugActivity
import am.appwise.reportingtool.view.customView.AttachmentTextView
import am.appwise.reportingtool.view.customView.RoundedImageView
import am.appwise.reportingtool.view.dialog.LoadingDialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.gson.GsonBuilder

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * The report activity calls onSendClick on this fragment once onViewCreated has registered it as
 * the activity's send listener, so sending works only after the view exists.
 */
class SendFeedbackFragment : BaseFragment(), ReportBugActivity.OnSendClickListener {

    companion object {
        /**
         * Argument keys: newInstance writes them, and onViewCreated and the send read them back.
         */
        private const val SCREENSHOT = "screenshot"
        private const val ACTIVITY_NAME = "activityName"
        /**
         * Sent as libVersion in each report.
         */
        private const val LIB_VERSION = "1.0"

        /**
         * The screenshot travels as PNG bytes in the arguments bundle. With a null bitmap nothing
         * is written and an empty array is stored, which decodeByteArray turns into a null image
         * in the preview.
         */
        fun newInstance(bitmap: Bitmap?, activityName: String): SendFeedbackFragment {
            val sendFeedbackFragment = SendFeedbackFragment()
            val bundle = Bundle()
            val stream = ByteArrayOutputStream()
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
            bundle.putByteArray(SCREENSHOT, stream.toByteArray())
            bundle.putString(ACTIVITY_NAME, activityName)
            sendFeedbackFragment.arguments = bundle
            return sendFeedbackFragment
        }
    }

    /**
     * Both start empty and are filled by the callbacks asked for in onViewCreated; a send made
     * before they arrive reports latitude and longitude 0.0 and an empty strength.
     */
    private var location: android.location.Location? = null
    private var networkStrength = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_send_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! checks rely on the arguments set by newInstance; a fragment made another way
        // fails here.
        val screenshotBytes = arguments!!.getByteArray(SCREENSHOT)!!
        view.findViewById<RoundedImageView>(R.id.screenshot)
                .setImageBitmap(BitmapFactory.decodeByteArray(screenshotBytes, 0, screenshotBytes.size))
        view.findViewById<AttachmentTextView>(R.id.activityName).text = arguments!!.getString(ACTIVITY_NAME)

        (baseActivity as ReportBugActivity).onSendClickListener = this

        // The callback may deliver null, which is stored as is and later sent as 0.0 coordinates.
        getLocation(baseActivity, object : OnLocationGetListener {
            override fun onLocationGet(fusedLocation: android.location.Location?) {
                location = fusedLocation
            }
        })
        // Each call of the callback overwrites the stored strength, so a send uses the latest one
        // received.
        getNetworkStrength(baseActivity, object : OnStrengthGetListener {
            override fun onSignalStrengthGet(strength: String) {
                networkStrength = strength
            }
        })
    }

    override fun onSendClick() {
        // Only fields marked with @Expose in the report object and its parts are serialized into
        // the JSON sent as the body part.
        val json = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(buildReportingObject())
        val body = MultipartBody.Part.createFormData("body", json)
        // The image part reuses the PNG bytes from the arguments, the same screenshot shown in the
        // preview.
        val image = MultipartBody.Part.createFormData("image", "screenshot.png",
                RequestBody.create(MediaType.parse("image/png"), arguments!!.getByteArray(SCREENSHOT)!!))

        // The dialog is shown before the request starts and dismissed in both callbacks, so it
        // covers the whole wait.
        val loadingDialog = LoadingDialog(baseActivity)
        loadingDialog.setContentView(View(baseActivity))
        loadingDialog.show()
        // The answer may come on the network thread, so it is handled on the UI thread.
        ApiManager.report(body, image, object : ApiManager.ReportingCallback {
            // On success the server's message is shown and the activity is finished, which closes
            // the tool.
            override fun onSuccessReport(message: String) = baseActivity.runOnUiThread {
                loadingDialog.dismiss()
                Toast.makeText(baseActivity, message, Toast.LENGTH_LONG).show()
                baseActivity.finish()
            }

            // On error the activity stays open on this screen, so send can be tapped again, which
            // rebuilds the report from scratch.
            override fun onErrorResponse(message: String, error: Throwable?) = baseActivity.runOnUiThread {
                loadingDialog.dismiss()
                Toast.makeText(baseActivity, message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Reads every device value at the time of the send; each call draws a new random UUID, so a
     * repeated send carries a different uuid.
     */
    private fun buildReportingObject(): ReportingObject {
        val context = baseActivity
        return ReportingObject(
                location = Location(location?.latitude ?: 0.0, location?.longitude ?: 0.0, ""),
                device = Device(deviceVendor, deviceModel, deviceName, deviceCodename, getOSName(), getOSVersion(),
                        getSDKVersion(), getCPUName(), getScreenSize(context), getScreenResolution(context),
                        getImei(context), getRamSize(context), getBattery(context)),
                dateTime = currentDate,
                uuid = UUID.randomUUID().toString(),
                language = Language(deviceLanguage, deviceLanguageCode, deviceLocale),
                network = Network(getNetworkType(context), networkStrength),
                activityName = arguments!!.getString(ACTIVITY_NAME)!!,
                appLogs = getLogs(),
                appVersion = getAppVersion(context),
                libVersion = LIB_VERSION,
                userData = ReportingTool.userData,
                accessToken = ReportingTool.accessToken,
                appId = context.packageName
        )
    }
}
