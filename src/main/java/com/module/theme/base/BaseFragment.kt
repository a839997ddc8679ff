/*
 * Base fragment that builds its view from createBinding and drops the binding when the view is
 * destroyed. It attaches an insets listener, built from this fragment, to each created view. The
 * lifecycle overrides are final, so subclasses change only the binding.
 */
package com.module.theme.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import app.core.CollectionFactory

abstract class BaseFragment<VB : ViewBinding> : Fragment() {
    /**
     * Non-null only from onCreateView until onDestroyView.
     */
    var binding: VB? = null
        private set

    abstract fun createBinding(): VB
    /**
     * Lazily built back callback that starts disabled; nothing shown here registers it.
     */
    val callbackLazy by lazy { BaseFragmentBackPressedCallback(false) }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = createBinding()
        return binding?.root
    }

    final override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(view, CollectionFactory(this))
    }
}
