/*
 * Pager adapter that reports zero pages; createFragment returns a new empty Fragment for any
 * position.
 */
package com.module.theme.base

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class BaseFragmentStateAdapterWithTab protected constructor() : FragmentStateAdapter(null as Fragment) {

    override fun getItemCount(): Int {
        return 0
    }

    override fun createFragment(position: Int): Fragment {
        return Fragment()
    }
}
