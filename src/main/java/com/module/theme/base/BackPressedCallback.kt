/*
 * Forwards every system back press to the owning activity's handleBack, enabled from construction.
 */
package com.module.theme.base

import androidx.activity.OnBackPressedCallback

internal class BackPressedCallback(private val activity: BaseActivity<*>) :
    OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        activity.handleBack()
    }
}
