/*
 * Keeps one process-wide string-keyed cache in the companion; onTerminate is final so subclasses
 * can't skip clearing it.
 */
package com.module.theme.base

import androidx.multidex.MultiDexApplication

abstract class BaseApplication : MultiDexApplication() {

    final override fun onTerminate() {
        super.onTerminate()
        cache.clear()
    }

    companion object {
        @JvmField
        val cache: HashMap<String, Any> = HashMap()
    }
}
