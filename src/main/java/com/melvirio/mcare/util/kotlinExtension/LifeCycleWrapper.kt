package com.melvirio.mcare.util.kotlinExtension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A lifecycle owner for a plain Activity: the screen moves its state from its own callbacks.
 */
class LifeCycleWrapper : LifecycleOwner {
    /**
     * The registry starts at INITIALIZED; observers see nothing until the screen moves its state.
     */
    val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry
}
