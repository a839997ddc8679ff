/*
 * Base view model holding one value, created by LazyFactory on first read.
 */
package com.module.theme.base

import androidx.lifecycle.ViewModel

import app.core.LazyFactory

abstract class BaseViewModel : ViewModel() {
    val defaultLazy by lazy(LazyFactory(1.toByte()))
}
