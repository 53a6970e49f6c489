/*
 * Hosts a two-page tab screen: a pager holds HomeBleFragment at index 0 and HomeOnlineFragment at
 * index 1. Above it sits a tab strip whose titles and line indicator follow the pager through
 * ViewPagerHelper. The selected index is kept in page. It is restored from SharepreferenceHelper
 * in init, written back in onDestroy, and decides whether addImg is shown. addImg is hidden on
 * page 0, and its clicks are handed to the online fragment.
 */
package com.meltanix.bedding.main.fragment.home

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.bedding.main.widget.ColorFlipPagerTitleView
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getF
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import kotlinx.android.synthetic.main.fragment_home.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class HomeFragment : BaseFragment<Any>() {

    private lateinit var homeOnlineFragment: HomeOnlineFragment
    private lateinit var homeBleFragment: HomeBleFragment
    /**
     * Becomes null when the index read back in init is null, and stays so until a page is
     * selected; onDestroy saves it only when it is non-null.
     */
    var page: Int? = 0

    companion object {
        const val REQUEST_CODE_PERMISSION_LOCAITON = 11
    }

    /**
     * Forwards to the BLE page. init must have run first, because homeBleFragment is lateinit and
     * reading it earlier throws.
     */
    fun autoRefresh(){
        homeBleFragment.autoRefresh()
    }

    override fun init() {
        val statusHeight = transparentStatusBar()
        // The status bar is made transparent, so the top bar is padded by the bar's height to keep
        // its content below it, plus 4dp at the bottom.
        llTop.setPadding(0, statusHeight, 0, dp2px(4))
        homeBleFragment = HomeBleFragment.create()
        homeOnlineFragment = HomeOnlineFragment.create()
        val titles = arrayOf("本地设备", "联网设备")
        // The order of this array fixes the page indices used below: 0 is the BLE page and 1 is
        // the online page.
        viewPager.adapter = SquarePagerAdapter(childFragmentManager, arrayOf(homeBleFragment, homeOnlineFragment), titles)
        // With two pages, a limit of 2 keeps both fragments attached, so switching tabs does not
        // recreate either one.
        viewPager.offscreenPageLimit = 2
        val commonNavigator = CommonNavigator(context)
        //设置滚动中心点
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): ColorFlipPagerTitleView {
                val colorFlipPagerTitleView = ColorFlipPagerTitleView(this@HomeFragment.context)
                colorFlipPagerTitleView.text = titles[index]
                colorFlipPagerTitleView.textSize = 16f
                colorFlipPagerTitleView.normalColor =
                    ContextCompat.getColor(colorFlipPagerTitleView.context, R.color.gray_bg_color)
                colorFlipPagerTitleView.selectedColor =
                    ContextCompat.getColor(colorFlipPagerTitleView.context, R.color.blue_text_color)
                // Tapping a title moves the pager, and the indicator then follows through the
                // binding made further down.
                colorFlipPagerTitleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return colorFlipPagerTitleView
            }

            override fun getIndicator(context: Context): LinePagerIndicator {
                val indicator = LinePagerIndicator(this@HomeFragment.context)
                // MODE_EXACTLY draws the line at the fixed 10dp width set below instead of the
                // width of the title.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // 设置线条高度
                indicator.lineHeight = indicator.dp2px(2).getF()
                // 设置线条宽度
                indicator.lineWidth = indicator.dp2px(10).getF()
                // 设置线条圆角度数
                indicator.roundRadius = indicator.dp2px(1).getF()
                // 设置指示器起始的速率
                indicator.startInterpolator = AccelerateInterpolator() //加速
                //设置指示器结束的速率
                indicator.endInterpolator = DecelerateInterpolator() //减速
                //设置指示器颜色
                indicator.setColors(ContextCompat.getColor(indicator.context, R.color.blue_text_color))
                return indicator
            }
        }
        tabLayout.navigator = commonNavigator

        //给每个标题item间，添设置透明色的divider进行间距离
        val titleContainer = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // A ColorDrawable with no color set is transparent, so this divider only adds 5dp of empty
        // space between titles; SHOW_DIVIDER_MIDDLE leaves the outer edges without it.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(this@HomeFragment.context, 5.0)
            }
        }
        ViewPagerHelper.bind(tabLayout, viewPager)
        page = SharepreferenceHelper.getHomeIndex()
        if (page != null) {
            viewPager.currentItem = page!!
            // The page listener is only added below, so this restored selection never reaches
            // onPageSelected, and addImg is set here by hand: a stored 1 shows it and a stored 0
            // hides it.
            addImg.apply {
                if (page != null && page == 0) visibility = View.GONE else visibility = View.VISIBLE
            }

        } else {
            // With no stored index the first page is shown, and addImg keeps the visibility it has
            // in the layout.
            viewPager.currentItem = 0
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps page current for onDestroy and toggles addImg, hiding it on the BLE page 0 and
            // showing it on page 1.
            override fun onPageSelected(position: Int) {
                page = position
                addImg.apply {
                    if (page != null && page == 0) visibility = View.GONE else visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        addImg.clickView {
            // The add action is handled by the online page, even though the button sits in this
            // fragment.
            homeOnlineFragment.clickAdd(addImg)
        }
    }

    override fun getLayoutId() = R.layout.fragment_home

    /**
     * There is no presenter; all of the work here is view setup.
     */
    override fun createPresenter(): Any? = null

    override fun onDestroy() {
        super.onDestroy()
        // Saves the last selected page, so the next init opens on it again.
        page?.let {
            SharepreferenceHelper.rememberIndex(it)
        }
    }

}
