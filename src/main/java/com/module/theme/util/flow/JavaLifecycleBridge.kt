/*
 * Lets Java code collect a Flow while a lifecycle stays at or above a state, passing each value to
 * a Consumer.
 */
package com.module.theme.util.flow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import java.util.function.Consumer

/**
 * Bridge for Java components to collect Flow with a standard Java Consumer.
 */
object JavaLifecycleBridge {
    @JvmStatic
    fun <T> collectWithLifecycle(
        lifecycleOwner: LifecycleOwner,
        minState: Lifecycle.State = Lifecycle.State.STARTED,
        flow: Flow<T>,
        consumer: Consumer<T>,
    ) {
        lifecycleOwner.lifecycleScope.launch {
            // Below minState the collection is cancelled; reaching it again starts a fresh
            // collect.
            lifecycleOwner.repeatOnLifecycle(minState) {
                flow.collect { consumer.accept(it) }
            }
        }
    }
}
