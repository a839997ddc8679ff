/*
 * When enabled, this callback consumes back presses without doing anything, so they go no further.
 */
package com.module.theme.base

import androidx.activity.OnBackPressedCallback

class BaseFragmentBackPressedCallback(enabled: Boolean) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
        // Intentionally does nothing.
    }
}
