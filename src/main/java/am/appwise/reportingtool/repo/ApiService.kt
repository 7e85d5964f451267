/*
 * Declares one multipart POST to the relative path report, carrying a body part and an optional
 * image part.
 */
package am.appwise.reportingtool.repo

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiService {

    @Multipart
    @POST("report")
    fun report(@Part body: MultipartBody.Part, @Part image: MultipartBody.Part?): Call<ResponseBody>

}
