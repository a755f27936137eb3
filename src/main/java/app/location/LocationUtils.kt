/*
 * Read-only helpers around LocationManager and system settings. Both enabled checks fetch the
 * location service on every call and turn any exception into false. The location age compares two
 * readings of the same boot-based clock.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings

/**
 * 获取位置信息的辅助方法。
 */
object LocationUtils {

    /**
     * 判断位置服务是否开启。
     * Android P及以上使用[LocationManager.isLocationEnabled]，
     * 否则判断的**标准**是`GPS_PROVIDER`与`NETWORK_PROVIDER`至少有一个处于开启状态。
     * 出错时返回false。
     */
    @SuppressLint("ServiceCast")
    fun isLocationEnabled(context: Context): Boolean {
        val sdkVersion = Build.VERSION.SDK_INT
        return try {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // From P upward the system-wide switch decides; below it, either the network or the
            // GPS provider being on counts as enabled.
            if (sdkVersion >= Build.VERSION_CODES.P) locationManager.isLocationEnabled
            else locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER
            )
        } catch (t: Exception) {
            false
        }
    }

    /**
     * 是否为飞行模式
     */
    fun isAirplaneModeOn(context: Context): Boolean {
        val contentResolver = context.contentResolver
        // A missing setting reads as the default 0, meaning off; any nonzero value means on.
        return Settings.Global.getInt(
            contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0
        ) != 0
    }

    /**
     * 查询指定的provider是否处于开启状态。
     *
     * 通过[LocationManager.isProviderEnabled]判断，出错或[provider]为空时返回false。
     */
    @SuppressLint("ServiceCast")
    fun isProviderEnabled(
        context: Context,
        provider: String?
    ): Boolean {
        return try {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // A null provider throws here and is caught below, giving false.
            locationManager.isProviderEnabled(provider!!)
        } catch (t: Exception) {
            false
        }
    }

    /**
     * 给定的[location]获取定位到现在的时间差，单位为毫秒。
     *
     * 公式：
     * (系统开机后经过的纳秒 - 定位时刻的纳秒) / 1000000
     */
    fun getLocationAge(location: Location): Long {
        // Both values use the clock since boot, so wall-clock changes do not affect the age; e.g.
        // (5_000_000_000 - 2_000_000_000) / 1_000_000 = 3000 ms.
        return (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos) / 1000000
    }

}
