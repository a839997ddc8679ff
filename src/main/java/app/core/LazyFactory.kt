package app.core

import kotlinx.coroutines.flow.MutableStateFlow

/** Initializer of BaseViewModel's lazily made default state: a flow that starts at null. */
class LazyFactory(val kind: Byte) : () -> MutableStateFlow<Any?> {
    override fun invoke(): MutableStateFlow<Any?> = MutableStateFlow(null)
}
