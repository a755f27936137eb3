/*
 * Builds a Retrofit builder for a base URL on an OkHttp client that adds device and locale headers
 * to each request, logs full bodies in debug builds, and uses 10-second connect, read and write
 * timeouts. Response bodies go first through a converter that yields null for a zero-length body
 * and otherwise hands off to the Moshi converter registered after it. The caller gets the builder
 * rather than a built Retrofit, so it can add settings before calling build().
 */
package network

import android.content.Context
import android.os.Build
import interceptor.ContextInterceptor
import java.lang.reflect.Type
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitFactory {
    private val nullOnEmptyFactory: Converter.Factory = NullOnEmptyConverterFactory()

    @JvmStatic
    fun createRetrofit(context: Context, baseUrl: String, isDebug: Boolean): Retrofit.Builder {
        // No credentials or hospital code are passed here, so requests built this way carry
        // neither the hospitalCd nor the Authorization header.
        return configureRetrofit(baseUrl, buildHttpClient(context, isDebug, null, null, null))
    }

    private fun buildHttpClient(
        context: Context, isDebug: Boolean,
        id: String?, password: String?, hospitalCode: String?
    ): OkHttpClient {
        val logInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT)
        val httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder.addInterceptor(ContextInterceptor(context))
        // Application interceptors run in the order added, so the logger sees each request before
        // the header interceptor below adds its headers.
        if (isDebug) {
            logInterceptor.level = HttpLoggingInterceptor.Level.BODY
            httpClientBuilder.addInterceptor(logInterceptor)
        }
        httpClientBuilder.addInterceptor(Interceptor { chain: Interceptor.Chain ->
            val requestBuilder = chain.request().newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("app-device-uuid", "uuid")
                .addHeader("device-model", Build.MODEL)
                .addHeader("device-type", "android")
                .addHeader("os-version", Build.VERSION.RELEASE)
                .addHeader("timezone-id", TimeZone.getDefault().id)
                .addHeader(
                    "language",
                    Locale.getDefault().language
                )
            if (hospitalCode != null) {
                requestBuilder.addHeader("hospitalCd", hospitalCode)
            }
            // Basic credentials are sent only when both id and password are non-null; either one
            // alone adds no Authorization header.
            if (id != null && password != null) {
                requestBuilder.addHeader(
                    "Authorization", Credentials.basic(id, password)
                )
            }
            chain.proceed(requestBuilder.build())
        })
        httpClientBuilder
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
        return httpClientBuilder.build()
    }

    private fun configureRetrofit(baseUrl: String, httpClient: OkHttpClient): Retrofit.Builder {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(nullOnEmptyFactory)
            .addConverterFactory(MoshiConverterFactory.create())
    }

    /**
     * Returns null for empty response bodies instead of passing them to the next converter.
     */
    internal class NullOnEmptyConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *>? {
            return NullOnEmptyConverter(retrofit, this, type, annotations)
        }

        fun getSelf(): NullOnEmptyConverterFactory {
            return this
        }

        private class NullOnEmptyConverter : Converter<ResponseBody, Any?> {
            private val delegate: Converter<ResponseBody, Any>

            internal constructor(
                retrofit: Retrofit,
                skipPast: NullOnEmptyConverterFactory,
                type: Type,
                annotations: Array<Annotation>
            ) {
                // Skipping past this factory makes Retrofit return the next registered converter
                // for the type, normally Moshi's, so the delegate never wraps itself.
                delegate = retrofit.nextResponseBodyConverter<Any>(skipPast.getSelf(), type, annotations)
            }

            override fun convert(value: ResponseBody): Any? {
                // Only a known length of zero yields null; an unknown length of -1 still goes to
                // the delegate.
                return if (value.contentLength() == 0L) null else delegate.convert(value)
            }
        }
    }
}
