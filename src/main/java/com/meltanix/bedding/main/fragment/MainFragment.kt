/*
 * The home container hosts three child fragments (home, product, mine) in one frame and switches
 * between them from a bottom tab bar. On first creation it builds and loads all three. When a
 * HomeFragment is already attached, it only collects the existing instances again. The tab
 * position indexes `mFragments` directly, so the order of the tabs must match the order of the
 * array.
 */
package com.meltanix.bedding.main.fragment

import com.meltanix.bedding.R
import com.meltanix.bedding.main.fragment.home.HomeFragment
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.base.widget.bottombar.BottomBar
import com.meltanix.pbase.base.widget.bottombar.BottomBarTab

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

/**
 *@Description 首页
 */
class MainFragment : BaseFragment<Any?>() {
    /**
     * Slots FIRST, SECOND and THIRD hold the home, product and mine fragments, matching the bottom
     * tab positions 0, 1 and 2.
     */
    val mFragments =   arrayOfNulls<SupportFragment>(3)
    open override fun createPresenter(): Any? {
        return null
    }

    open override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    open override fun init() {
        refresh()
    }

    private fun refresh() {
        // A non-null result means the child fragments already exist in this fragment's child
        // manager, so loading them again would add duplicates.
        var homeFragment = findChildFragment(HomeFragment::class.java)
        if (homeFragment ==null) {
            mFragments[FIRST] = HomeFragment()
            mFragments[SECOND] = ProductFragment()
            mFragments[THIRD] = MineFragment()

            // Adds all three to fl_tab_container at once and shows only the one at index FIRST;
            // the others start hidden.
            loadMultipleRootFragment(
                R.id.fl_tab_container, FIRST,
                mFragments[FIRST],
                mFragments[SECOND],
                mFragments[THIRD]
            )
        } else {
            // 这里我们需要拿到mFragments的引用
            mFragments[FIRST] = homeFragment
            // These lookups refill the array so that tab switching can show and hide the instances
            // that already exist.
            mFragments[SECOND] = findChildFragment(ProductFragment::class.java)
            mFragments[THIRD] = findChildFragment(MineFragment::class.java)
        }
        // Tabs are added in array order (home, product, mine), so a tab's position is also its
        // fragment's index.
        requireView().findViewById<BottomBar>(R.id.bottomBar)
            .addItem(BottomBarTab(_mActivity, R.drawable.tab_home, getString(R.string.home)))
            .addItem(
                BottomBarTab(
                    _mActivity,
                    R.drawable.tab_product,
                    getString(R.string.product)
                )
            )
            .addItem(BottomBarTab(_mActivity, R.drawable.tab_mine, getString(R.string.mine)))
        requireView().findViewById<BottomBar>(R.id.bottomBar).invalidate()
        requireView().findViewById<BottomBar>(R.id.bottomBar).setOnTabSelectedListener(object :
            BottomBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int, prePosition: Int) {
                // Shows the newly selected tab's fragment and hides the previous one, for example
                // position 2 shows MineFragment and hides mFragments[prePosition].
                showHideFragment(mFragments[position], mFragments[prePosition])
                // Only the home tab gets the non-white bar background; the product and mine tabs
                // switch it to white.
                if (position == FIRST) {
                    requireView().findViewById<BottomBar>(R.id.bottomBar)?.setBackgroundWhite(false)
                } else {
                    requireView().findViewById<BottomBar>(R.id.bottomBar)?.setBackgroundWhite(true)
                }
            }

            override fun onTabUnselected(position: Int) {}
            override fun onTabReselected(position: Int) {}
            override fun onRoundTabSelected() {}
        })
    }

    companion object {
        private val FIRST = 0
        private val SECOND = 1
        private val THIRD = 2
    }
}
