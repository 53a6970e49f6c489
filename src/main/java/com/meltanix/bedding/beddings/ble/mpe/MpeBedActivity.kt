/*
 * Hosts four bed fragments in a swipeable ViewPager with a MagicIndicator title strip. It also
 * binds to MusicService and passes BLE-driven values into the fragments. init() binds the music
 * service, creates the fragments, and builds the pager, titles and indicator. bleInit() sends two
 * staggered requests once a binder exists, and the handleMPEUi overrides forward gear and
 * left/right values to the heat and S and H fragments. The fragment fields are only assigned in
 * init(), so musicChange and handleMPEUi must not run before it.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.ColorDrawable
import android.os.IBinder
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.ble.mpe.bedfragment.MpeBedControlFragment
import com.meltanix.bedding.beddings.ble.mpe.bedfragment.MpeBedHeatFragment
import com.meltanix.bedding.beddings.ble.mpe.bedfragment.MpeBedSAndHFragment
import com.meltanix.bedding.beddings.ble.mpe.bedfragment.MpeBedSettingFragment
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.bedding.main.widget.ColorFlipPagerTitleView
import com.meltanix.bedding.goGuild
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getF
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class MpeBedActivity : BaseSpeechActivity<Any>() {

    /**
     * Set in init(); reading any of these before then throws UninitializedPropertyAccessException,
     * for example musicChange calling dismissDialog on the control fragment.
     */
    private lateinit var mBedControlFragment: MpeBedControlFragment
    private lateinit var mBedSAndHFragment: MpeBedSAndHFragment
    private lateinit var mBedHeatFragment: MpeBedHeatFragment
    private lateinit var mBedSettingFragment: MpeBedSettingFragment


    /**
     * Sends nothing unless the binder is non-null and the logged-in user has a phone. The
     * info-list request goes at 500 ms and the time request at 1000 ms, so they arrive 500 ms
     * apart. The time payload is "F1" followed by HexUtils.userIdToHexString(phone).
     */
    override fun bleInit(mBinder: MainBleService.BleBinder?) {
        mBinder?.apply {
            LocalDataManager.getCurrentLoginUserInfo()?.phone?.let {
                runOnUiThreadDelayed(500) {
                    mBinder.sendMessage(BleRequest.sendMGetInfoList())
                }
                runOnUiThreadDelayed(1000) {
                    mBinder.sendMessage(BleRequest.sendMTime("F1" + HexUtils.userIdToHexString(it)))
                }
            }
        }
    }

    /**
     * No presenter is used, so the base class gets null here.
     */
    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mpebed
    }

    /**
     * Null until onServiceConnected runs; every use goes through a safe call, so music commands
     * issued before the connection are silently skipped.
     */
    var mMusicBinder: MusicService.MyBinder? = null

    var mMusicCon = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast is to a non-null type, so a null or differently typed binder throws here;
            // getStatue is queried as soon as the binder arrives.
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    /**
     * Pausing first records whether music was playing (false if the service is not connected),
     * then pauses. Resuming only plays if that flag is true. Example: music playing, then false
     * saves isPlaying = true and pauses, then true calls playMusic. Both branches dismiss the
     * control fragment's dialog.
     */
    override fun musicChange(play: Boolean) {
        if (play) {
            if (isPlaying) {
                mMusicBinder?.playMusic()
            }
        } else {
            isPlaying = mMusicBinder?.isPlaying ?: false
            mMusicBinder?.pauseMusic()
        }
        mBedControlFragment.dismissDialog()
    }

    override fun getRootView(): LinearLayout {
        return findViewById(R.id.root)
    }

    /**
     * Pairs with the bindService call in init(), releasing the connection held by mMusicCon.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindService(mMusicCon)
    }

    /**
     * Order matters: the fragments are created before the adapter and page listener reference
     * them, and the navigator is set on the MagicIndicator before its titleContainer is
     * configured.
     */
    override fun init() {
        super.init()

        bindService(MusicService.createIntent(this), mMusicCon, BIND_AUTO_CREATE)

        clickView(findViewById<FrameLayout>(R.id.flBack)) {
            finish()
        }

        clickView(findViewById<FrameLayout>(R.id.question)) {
            goGuild(BleType.MPEBED.status)
        }

        // The status bar height returned here becomes the top padding, so the header sits below a
        // transparent status bar, with 4 dp below it.
        val statuBarHeight = transparentStatusBar()
        findViewById<LinearLayout>(R.id.flTop).setPadding(0, statuBarHeight, 0, dp2px(4))

        mBedControlFragment = MpeBedControlFragment.create()
        mBedSAndHFragment = MpeBedSAndHFragment.create()
        mBedHeatFragment = MpeBedHeatFragment.create()
        mBedSettingFragment = MpeBedSettingFragment.create()

        // The title order must match the fragment order in the adapter. The navigator uses ss.size
        // as its tab count and index i as page i, so reordering one array without the other
        // mislabels the tabs.
        val ss = kotlin.arrayOf(
                getString(R.string.activity_smartbed_control),
                getString(R.string.activity_smartbed_sandh),
                getString(R.string.activity_smartbed_heat),
                getString(R.string.activity_smartbed_setting)
        )

        findViewById<ViewPager>(R.id.viewPager).adapter = SquarePagerAdapter(supportFragmentManager, kotlin.arrayOf(
                mBedControlFragment,
                mBedSAndHFragment,
                mBedHeatFragment,
                mBedSettingFragment
        ), ss)

        //设置缓存
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 4

        //title
        val commonNavigator = CommonNavigator(this@MpeBedActivity)
        // Sets where the navigator places the selected title when it scrolls: 0.65 of the width.
        commonNavigator.scrollPivotX = 0.65f

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return ss.size
            }

            // Normal and selected colors are the same, so only the indicator line shows which tab
            // is selected; tapping a title jumps the pager to that index.
            override fun getTitleView(context: Context, index: Int): ColorFlipPagerTitleView {
                val titleView = ColorFlipPagerTitleView(this@MpeBedActivity)
                titleView.text = ss[index]
                titleView.textSize = 15f
                titleView.normalColor = ContextCompat.getColor(this@MpeBedActivity, R.color.white_text_color)
                titleView.selectedColor = ContextCompat.getColor(this@MpeBedActivity, R.color.white_text_color)
                titleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.viewPager).currentItem = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): LinePagerIndicator {

                val indicator = LinePagerIndicator(this@MpeBedActivity)
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                indicator.lineHeight = indicator.dp2px(2).getF()
                indicator.lineWidth = indicator.dp2px(10).getF()
                indicator.roundRadius = indicator.dp2px(1).getF()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator()
                indicator.setColors(ContextCompat.getColor(this@MpeBedActivity, R.color.white_text_color))
                return indicator
            }
        }
        findViewById<MagicIndicator>(R.id.tabLayout).navigator = commonNavigator
        // Puts a divider only between titles, and its intrinsic width of 25 dp acts as horizontal
        // spacing between tabs.
        val titleContainer = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(this@MpeBedActivity, 25.0)
            }
        }
        // Keeps the indicator in step with pager scrolling and page selection.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.tabLayout), findViewById<ViewPager>(R.id.viewPager))


        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Only page 0 gets a callback here, calling onVisit(true) on the control fragment each
            // time it is selected; other pages receive nothing.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    mBedControlFragment.onVisit(true)
                }
            }
        })
    }

    /**
     * A null gear leaves the heat fragment unchanged; the base handling runs first.
     */
    override fun handleMPEUi(gear: Int?) {
        super.handleMPEUi(gear)
        gear?.apply {
            mBedHeatFragment.changeLayer(gear)
        }
    }

    /**
     * Left and right values are forwarded even when null, so changeProgress must accept nulls.
     */
    override fun handleMPEUi(left: Int?, right: Int?) {
        super.handleMPEUi(left, right)
        mBedSAndHFragment.changeProgress(left, right)
    }

    companion object {
        /**
         * Builds the explicit intent used to open this screen.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MpeBedActivity::class.java)
        }
    }

}
