package app.location

import android.location.Location

/**
 * Callbacks from a LocationClient, which passes itself in so one listener can serve several
 * clients.
 */
interface LocationListener {
    /**
     * 定位信息更新。
     *
     * @param location 定位信息
     */
    fun onLocationChanged(locationProvider: LocationClient, location: Location)

    /**
     * 位置状态更新信息。
     *
     * @param status 状态码。可以参考[LocationStatus]
     * @param failureReason 位置更新失败原因
     */
    fun onStatusChanged(
            locationProvider: LocationClient,
            status: LocationStatus?,
            failureReason: String?
    )
}
