/*
 * Serves a fixed array of fragments as pager pages, with each page title read from a parallel
 * titles array at the same index.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SquarePagerAdapter(fm: FragmentManager, private val fragments: Array<Fragment>, private val titles: Array<String>) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Page count comes from fragments only, so titles must be at least as long or this index
     * throws.
     */
    override fun getPageTitle(position: Int): String {
        return titles[position]
    }
}
