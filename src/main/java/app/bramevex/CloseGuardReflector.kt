package app.bramevex

import java.lang.reflect.Method

/**
 * Calls the platform CloseGuard through reflection. When the methods are null, open and warnIfOpen
 * do nothing.
 */
class CloseGuardReflector(
    private val getMethod: Method?,
    private val openMethod: Method?,
    private val warnIfOpenMethod: Method?,
) {
    /**
     * If this platform supports `CloseGuard` it reports it. Otherwise no action is taken.
     *
     * Use this to warn on failure to call `close()` on objects that have explicit cleanup methods.
     */
    fun open(closer: String): Any? {
        getMethod?.let {method ->
            try {
                val closeGuardInstance = method.invoke(null)
                // create() never leaves getMethod set without openMethod. Any exception from
                // invoke is swallowed, so open returns null.
                openMethod!!.invoke(closeGuardInstance, closer)
                return closeGuardInstance
            } catch (ignored: Exception) {
            }
        }

        return null
    }

    /**
     * If this platform supports `CloseGuard` and the specified instance was allocated on a supporting
     * platform, reports the resource is eligible for collection but was not closed. Returns true if
     * a warning was logged.
     */
    fun warnIfOpen(closeGuardInstance: Any?): Boolean {
        var reported = false

        // A null instance means open found no CloseGuard or failed, so nothing is reported.
        if (closeGuardInstance != null) {
            try {
                warnIfOpenMethod!!.invoke(closeGuardInstance)
                // True only when the reflective call returned without throwing.
                reported = true
            } catch (ignored: Exception) {
            }
        }

        return reported
    }

    companion object CloseGuardFactory {
        /**
         * Returns a reflector working on this platform or no-op implementation, if the platform does
         * not support `CloseGuard`.
         */
        fun create(): CloseGuardReflector {
            var getMethod: Method? = null
            var openMethod: Method? = null
            var warnIfOpenMethod: Method? = null

            try {
                // This class exists only on the Android runtime. Elsewhere the lookup throws and
                // open() becomes a no-op.
                val closeGuardClass = Class.forName("dalvik.system.CloseGuard")
                getMethod = closeGuardClass.getMethod("get")
                openMethod = closeGuardClass.getMethod("open", String::class.java)
                warnIfOpenMethod = closeGuardClass.getMethod("warnIfOpen")
            } catch (ignored: Exception) {
                getMethod = null
                openMethod = null
            }

            return CloseGuardReflector(getMethod, openMethod, warnIfOpenMethod)
        }
    }
}
