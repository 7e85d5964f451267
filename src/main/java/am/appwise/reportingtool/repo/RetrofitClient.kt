package am.appwise.reportingtool.repo

import okhttp3.OkHttpClient
import retrofit2.Retrofit

object RetrofitClient {

    private var retrofit: Retrofit? = null

    /**
     * Where reports go; set it before the first report, since the client is built once.
     */
    var baseUrl = "https://service.example/api/v1/"

    /**
     * Builds the Retrofit instance on first call and returns the same instance after that.
     */
    fun getClient(): Retrofit? {
        if(retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okClient())
                .build()
        }
        return retrofit
    }


    /**
     * Redirects are followed, so a redirected report POST still reaches its final URL.
     */
    private fun okClient() : OkHttpClient {
        return OkHttpClient.Builder().apply {
            followRedirects(true)
        }.build()
    }
}
