/*
 * Adapts a plain callback to the Animator listener API and calls it each time the animation ends.
 */
package com.obmedor.benchmark.full.lite

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Invokes [onComplete] when the splash progress animation ends. */
class SplashAnimationListener(private val onComplete: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        onComplete()
    }
}
