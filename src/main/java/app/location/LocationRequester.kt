/*
 * Turns a callback-based location request into a suspend call. requestLocation builds a client
 * with a listener that resumes the suspended coroutine with what a callback delivers, then starts
 * the request.
 */
package app.location

import android.content.Context
import android.location.Location
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 封装位置请求的工具类，屏蔽了位置请求细节。
 */
object LocationRequester {

    /**
     * Holds the most recently created client; each requestLocation call overwrites it.
     */
    private var provider: LocationClient? = null

    /**
     * Built on first use: high accuracy, 5000 ms timeout, other fields at their RequestOptions
     * defaults.
     */
    private val defaultOptions by lazy {
        RequestOptions(
            accuracy = Accuracy.HIGH,
            timeout = 5000L,
        )
    }

    /**
     * @param options 位置信息获取参数配置项
     * @return [Location]是定位结果。<br>
     *          [LocationStatus]是定位状态，包含了像GPS禁用等状态信息。
     */
    suspend fun requestLocation(
        context: Context,
        options: RequestOptions = defaultOptions
    ): Any? = suspendCoroutine { continuation ->
        val provider = LogUtil(
            context, ResumingListener(continuation)
        ).also { this@LocationRequester.provider = it }
        provider.request(options)
    }

    private class ResumingListener(private val continuation: Continuation<Any?>) :
        LocationListener {
        override fun onLocationChanged(locationProvider: LocationClient, location: Location) {
            continuation.resume(location)
        }

        override fun onStatusChanged(
            locationProvider: LocationClient,
            status: LocationStatus?,
            failureReason: String?
        ) {
            // The caller receives the status, possibly null, instead of a Location; failureReason
            // is not passed on.
            continuation.resume(status)
        }
    }
}
