/*
 * Back callback, enabled from creation, that forwards every back press to the activity's
 * handleBack.
 */
package com.module.theme.base

import androidx.activity.OnBackPressedCallback

class BaseActivityBackPressedCallback(private val activity: BaseActivity<*>) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.handleBack()
    }
}
