/*
 * Sends a report to the server as multipart parts and turns the asynchronous result into exactly
 * one of the two callback methods. The service is created once, when this object is first used,
 * from the shared Retrofit client.
 */
package am.appwise.reportingtool.repo

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ApiManager {

    interface ReportingCallback {

        fun onSuccessReport(message: String)

        fun onErrorResponse(message: String, error: Throwable?)
    }

    /**
     * Runs during object initialization, so the first use of this object fixes the client and its
     * base URL. A null client throws here.
     */
    private val apiService = RetrofitClient.getClient()?.create(ApiService::class.java) ?: throw NullPointerException()

    fun report(body: MultipartBody.Part, image: MultipartBody.Part?, reportingCallback: ReportingCallback) {
        // enqueue returns at once. The callback methods run later, when Retrofit delivers the
        // result.
        apiService.report(body,image)
            .enqueue(object : Callback<ResponseBody> {

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    reportingCallback.onErrorResponse("Failure: ${t?.message}", t)
                }

                override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    if(response == null) throw NullPointerException()
                    if(response.isSuccessful) {
                        // A successful call passes the raw body text. A missing body throws
                        // instead of calling back.
                        reportingCallback.onSuccessReport(response.body()?.string() ?: throw NullPointerException())
                    } else {
                        // An HTTP error passes the response's text form with a null throwable, so
                        // the throwable is set only for failures reported through onFailure.
                        reportingCallback.onErrorResponse("Unsuccessfull: $response", null)
                    }
                }
            })
    }
}
