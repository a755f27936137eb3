package common

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Stand-in for the Kakao SDK (not served): the Retrofit clients of its hosts, with the agent header
 * and request logging.
 */
object SdkConfig {
    val interceptor = Interceptor { it.proceed(it.request().newBuilder().header("KA", "sdk/stub os/android").build()) }

    val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)

    fun createClient(url: String, clientBuilder: OkHttpClient.Builder): Retrofit =
        Retrofit.Builder().baseUrl(url).client(clientBuilder.build()).addConverterFactory(GsonConverterFactory.create()).build()
}
