package owner

import android.app.Activity
import com.melvirio.mcare.util.kotlinExtension.LifeCycleWrapper
import java.util.WeakHashMap

/**
 * One lifecycle owner per screen, kept while the screen lives, so that what the bridge observes
 * follows the state the screen gives its owner.
 */
object LifecycleOwnerProvider {
    /**
     * Weak keys: an entry goes once its activity is collected, so no screen is kept alive here.
     */
    private val owners = WeakHashMap<Activity, LifeCycleWrapper>()

    /**
     * Synchronized, so two threads asking for one activity get the same owner.
     */
    @Synchronized
    fun from(activity: Activity): LifeCycleWrapper = owners.getOrPut(activity) { LifeCycleWrapper() }
}
