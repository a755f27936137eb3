/*
 * Location request settings; only accuracy and timeout must be given, every other field has a
 * default.
 */
package app.location

class RequestOptions(
    val accuracy: Accuracy,
    val timeout: Long,
    val isShowLocationDialog: Boolean = true,
    val isForceRequestLocation: Boolean = true,
    val maximumAge: Double = 10_000.0,
    val interval: Long = 10_000L,
    val fastestInterval: Long = 5_000L,
    val distanceFilter: Float = 100F,
) {
    companion object
}
