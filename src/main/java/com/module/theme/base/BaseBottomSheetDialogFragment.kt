/*
 * Base bottom sheet whose view comes from the subclass's createBinding. The binding is held only
 * between onCreateView and onDestroyView, and those lifecycle overrides are final.
 */
package com.module.theme.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment<VB : ViewBinding> : BottomSheetDialogFragment() {
    /**
     * Null outside the view's lifetime, so read it only while the view exists.
     */
    var binding: VB? = null
        private set


    final override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = createBinding()
        return binding?.root
    }

    abstract fun createBinding(): VB

    final override fun onDestroyView() {
        // Cleared before super so the fragment keeps no reference to the destroyed view.
        binding = null
        super.onDestroyView()
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
