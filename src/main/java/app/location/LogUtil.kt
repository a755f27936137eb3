/*
 * Checks that location is on, picks a provider from the requested accuracy, then reuses the last
 * known fix or registers a one-shot listener on the main looper. It also posts a timeout on the
 * shared main-thread handler. The first fix removes both the listener and the timeout. A timeout
 * removes the listener instead, so only one of the two reports. A SecurityException from the
 * lookup or the registration becomes PERMISSION_DENIED.
 */
package app.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

/**
 * The [LocationClient] on the platform's LocationManager (LocationRequester names it LogUtil). It
 * reports once: a recent enough last known location, else the first update, else a status.
 */
class LogUtil(private val context: Context, private val listener: LocationListener) : LocationClient {

    /**
     * Carries only the timeout post, which a fix clears with removeCallbacksAndMessages(null).
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun request(options: RequestOptions) {
        if (!LocationUtils.isLocationEnabled(context)) {
            listener.onStatusChanged(this, LocationStatus.DISABLED, "location is off")
            return
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // BALANCED and LOW share the network provider; PASSIVE only receives fixes that other
        // requests produce.
        val provider = when (options.accuracy) {
            Accuracy.HIGH -> LocationManager.GPS_PROVIDER
            Accuracy.BALANCED, Accuracy.LOW -> LocationManager.NETWORK_PROVIDER
            Accuracy.PASSIVE -> LocationManager.PASSIVE_PROVIDER
        }
        try {
            val last = manager.getLastKnownLocation(provider)
            // A missing fix, or one older than maximumAge, falls through to live updates.
            if (last != null && LocationUtils.getLocationAge(last) <= options.maximumAge) {
                listener.onLocationChanged(this, last)
                return
            }
            val update = object : android.location.LocationListener {
                override fun onLocationChanged(location: Location) {
                    // Inside this object, this is the platform listener being removed. The report
                    // uses this@LogUtil so the caller sees the client.
                    manager.removeUpdates(this)
                    handler.removeCallbacksAndMessages(null)
                    listener.onLocationChanged(this@LogUtil, location)
                }
            }
            manager.requestLocationUpdates(provider, options.interval, options.distanceFilter, update, Looper.getMainLooper())
            // Runs only if no fix arrived first, since a fix clears this post.
            handler.postDelayed({
                manager.removeUpdates(update)
                listener.onStatusChanged(this, LocationStatus.TIMEOUT, "no location in ${options.timeout} ms")
            }, options.timeout)
        } catch (e: SecurityException) {
            listener.onStatusChanged(this, LocationStatus.PERMISSION_DENIED, e.message)
        }
    }
}
