package app.location

/**
 * Why a location request ended without a location.
 */
enum class LocationStatus {
    /**
     * Location is switched off; no provider is asked.
     */
    DISABLED,
    PERMISSION_DENIED,
    /**
     * No update came within options.timeout ms.
     */
    TIMEOUT
}
