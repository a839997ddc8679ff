@file:JvmName("FlowExtKt")

package com.module.theme.util.flow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Collects a Flow in the owner's lifecycleScope, restarting collection
 * each time the lifecycle reaches the given state.
 */
fun <T> LifecycleOwner.collectWithLifecycle(
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    flow: Flow<T>,
    action: suspend (T) -> Unit,
) {
    // Returns immediately. The launched job lives until the owner is destroyed.
    lifecycleScope.launch {
        // Collection is cancelled whenever the lifecycle drops below minState and restarts on
        // re-entry, so a cold flow is collected from scratch each time.
        repeatOnLifecycle(minState) {
            flow.collect { action(it) }
        }
    }
}

/**
 * Collects this Flow in the given owner's lifecycleScope, restarting collection
 * each time the lifecycle reaches the given state.
 */
fun <T> Flow<T>.observeIn(
    lifecycleOwner: LifecycleOwner,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend (T) -> Unit,
) {
    lifecycleOwner.lifecycleScope.launch {
        // Same cancel-and-restart behaviour as collectWithLifecycle, with the flow as the
        // receiver.
        lifecycleOwner.repeatOnLifecycle(minState) {
            this@observeIn.collect { action(it) }
        }
    }
}
