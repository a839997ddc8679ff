/*
 * Keeps six separate permission-result streams; each StateFlow is built on first access and holds
 * null until a result is posted.
 */
package com.module.theme.permission

import app.core.OptionalFlag
import com.module.theme.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/** What BaseActivity.onRequestPermissionsResult posts: whether the permissions were granted. */
typealias PermissionState = OptionalFlag

class PermissionViewModel : BaseViewModel() {
    /**
     * Fields are Lazy wrappers: read .value to get the flow, which drops a repeat of an equal
     * value.
     */
    val permissionStateB = lazy {
        MutableStateFlow<PermissionState?>(null)
    }
    val permissionStateC = lazy {
        MutableStateFlow<PermissionState?>(null)
    }
    val permissionStateD = lazy {
        MutableStateFlow<PermissionState?>(null)
    }
    val permissionStateE = lazy {
        MutableStateFlow<PermissionState?>(null)
    }
    val permissionStateF = lazy {
        MutableStateFlow<PermissionState?>(null)
    }
    val permissionStateG = lazy {
        MutableStateFlow<PermissionState?>(null)
    }
}
