/*
 * Runs the smart-bed screen: a five-tab ViewPager of bed fragments with a MagicIndicator tab
 * strip, plus a MusicTools control tied to a bound MusicService. init binds the service and
 * registers a music-change listener, and onDestroy undoes both. That listener, musicChange and
 * handleMPEMusic keep the MusicTools animation in step with playback. Callbacks from the base
 * activity are routed onward: bleInit sends a time request built from the logged-in user's phone,
 * and the handleBedUi overloads forward values to the heat and S-and-H fragments. The fragment
 * fields are lateinit and only assigned in init, so a callback that reads them before init would
 * throw.
 */
package com.meltanix.bedding.beddings.ble.smartbed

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
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.base.widget.musictool.MusicTools
import com.meltanix.bedding.beddings.ble.smartbed.fragment.BedControlFragment
import com.meltanix.bedding.beddings.ble.smartbed.fragment.BedHealthFragment
import com.meltanix.bedding.beddings.ble.smartbed.fragment.BedHeatFragment
import com.meltanix.bedding.beddings.ble.smartbed.fragment.BedSAndHFragment
import com.meltanix.bedding.beddings.ble.smartbed.fragment.BedSettingFragment
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.bedding.goGuild
import com.meltanix.bedding.goMusic
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.f
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager
import com.meltanix.bedding.main.widget.ColorFlipPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class SmartBedActivity : BaseSpeechActivity<Any?>() {

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, SmartBedActivity::class.java)
        }
    }

    /**
     * Assigned once in init and read later by the handleBedUi overrides and the page-change
     * listener, so the same instances that the pager shows receive the BLE updates.
     */
    private lateinit var mBedControlFragment: BedControlFragment
    private lateinit var mBedSAndHFragment: BedSAndHFragment
    private lateinit var mBedHeatFragment: BedHeatFragment
    private lateinit var mBedHealthFragment: BedHealthFragment
    private lateinit var mBedSettingFragment: BedSettingFragment
    /**
     * Stays null until onServiceConnected runs; every use goes through a safe call, so music
     * commands issued before the bind completes are silently dropped.
     */
    var mMusicBinder: MusicService.MyBinder? = null
    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // getStatue is called right after the binder arrives, once per connection.
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }
    /**
     * Only the third argument, isPlaying, is used; it starts or cancels the MusicTools animation.
     * The lambda is held in a field so onDestroy can remove the exact instance that init added.
     */
    private val mMusicChangedListeners: (String, Int, Boolean, Boolean, String) -> Unit = { _: String, _: Int, isPlaying: Boolean, _: Boolean, _: String ->
        if (isPlaying) {
            findViewById<MusicTools>(R.id.musicTool).start()

        } else {
            findViewById<MusicTools>(R.id.musicTool).onCancel()
        }
    }


    /**
     * A message is sent only when both the binder and the logged-in user's phone are non-null. The
     * payload is "F1" followed by HexUtils.userIdToHexString(phone), wrapped by
     * BleRequest.sendTime.
     */
    override fun bleInit(mBinder: MainBleService.BleBinder?) {
        mBinder?.let { binder ->
            LocalDataManager.getCurrentLoginUserInfo()?.phone?.let { phone ->
                binder.sendMessage(
                    BleRequest.sendTime(
                        "F1${HexUtils.userIdToHexString(phone)}"
                    )
                )
            }
        }
    }

    /**
     * No presenter is used, matching the Any? type argument.
     */
    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_smartbed
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the bindService call in init; the listener removal on the next line likewise
        // pairs with addMusicChangedListener.
        unbindService(mMusicCon)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)

    }

    override fun init() {
        super.init()
        // BIND_AUTO_CREATE creates the service if it is not already running, so the binder can
        // arrive even when no music was started elsewhere.
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)

        clickView(findViewById<FrameLayout>(R.id.flBack)) {
            finish()
        }
        // transparentStatusBar returns the status bar height, which becomes the top padding so
        // flTop's content is not drawn under the status bar.
        val statusHeight = transparentStatusBar()
        findViewById<LinearLayout>(R.id.flTop).setPadding(
            0, statusHeight, 0,
            dp2px(4)
        )

        mBedControlFragment = BedControlFragment.create()
        mBedSAndHFragment = BedSAndHFragment.create()
        mBedHeatFragment = BedHeatFragment.create()
        mBedHealthFragment = BedHealthFragment.create()
        mBedSettingFragment = BedSettingFragment.create()


        clickView(findViewById<FrameLayout>(R.id.question)) {
            goGuild(BleType.SmartBed.status)
        }
        findViewById<MusicTools>(R.id.musicTool).setRoomEnterCallback {
            goMusic()
        }


        // Order must match the fragment array below: the title at index i labels fragment i, and
        // getCount uses this array's size.
        val titles =
            arrayOf(
                getString(R.string.activity_smartbed_control),
                getString(R.string.activity_smartbed_sandh),
                getString(R.string.activity_smartbed_heat),
                getString(R.string.activity_smartbed_health),
                getString(R.string.activity_smartbed_setting)
            )
        findViewById<ViewPager>(R.id.viewPager).adapter = SquarePagerAdapter(
            supportFragmentManager,
            arrayOf<Fragment>(
                mBedControlFragment,
                mBedSAndHFragment,
                mBedHeatFragment,
                mBedHealthFragment,
                mBedSettingFragment
            ), titles
        )
        // With five pages, a limit of 5 covers every page on either side of the current one, so
        // all fragments stay retained instead of being torn down when off screen.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 5
        val commonNavigator = CommonNavigator(this)
        // Sets the horizontal pivot the strip scrolls around; 0.65f of the navigator width.
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(
                context: Context?,
                index: Int
            ): ColorFlipPagerTitleView {
                // The activity is used as the context, so the nullable context parameter is never
                // read.
                val colorFlipPagerTitleView = ColorFlipPagerTitleView(this@SmartBedActivity)
                colorFlipPagerTitleView.text = titles[index]
                colorFlipPagerTitleView.textSize = 15f
                // Normal and selected colors are identical, so titles do not change color on
                // selection; only the indicator line marks the current tab.
                colorFlipPagerTitleView.normalColor =
                    ContextCompat.getColor(this@SmartBedActivity, R.color.white_text_color)
                colorFlipPagerTitleView.selectedColor =
                    ContextCompat.getColor(this@SmartBedActivity, R.color.white_text_color)
                // Tapping a title jumps the pager to that index, and ViewPagerHelper then moves
                // the indicator.
                colorFlipPagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.viewPager).currentItem = index
                }
                return colorFlipPagerTitleView
            }

            override fun getIndicator(context: Context?): LinePagerIndicator {
                val indicator = LinePagerIndicator(this@SmartBedActivity)
                // MODE_EXACTLY draws the line at the fixed 10dp lineWidth rather than stretching
                // it to the title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = indicator.dp2px(2).f
                indicator.lineWidth = indicator.dp2px(10).f
                indicator.roundRadius = indicator.dp2px(1).f
                // Different interpolators for the start and end edges make the line stretch and
                // then shrink while sliding between tabs.
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator()
                indicator.setColors(
                    ContextCompat.getColor(
                        this@SmartBedActivity,
                        R.color.white_text_color
                    )
                )
                return indicator
            }
        }
        findViewById<MagicIndicator>(R.id.tabLayout).navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer // must after setNavigator
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // The ColorDrawable has no color set, so it draws nothing; only its intrinsic width
        // counts, giving a 25dp gap between adjacent titles.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(this@SmartBedActivity, 25.0)
            }
        }
        // Forwards the pager's scroll and selection events to the indicator so the tab strip
        // tracks swipes.
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.tabLayout),
            findViewById<ViewPager>(R.id.viewPager)
        )

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only the control page gets a visit callback; selecting any other page notifies
            // nothing.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    mBedControlFragment.onVisit(true)
                }

            }

        })
    }

    override fun handleBedUi(gear: Int) {
        super.handleBedUi(gear)
        // Base handling runs first, then the gear value is passed to the heat fragment.
        mBedHeatFragment.changeLayer(gear)
    }

    override fun handleBedUi(left: Int, right: Int) {
        super.handleBedUi(left, right)
        // The left and right values go to the S-and-H fragment after base handling.
        mBedSAndHFragment.changeProgress(left, right)
    }

    override fun musicChange(play: Boolean) {
        // Resuming depends on isPlaying, which the pause branch records, so a resume request does
        // nothing unless music was playing when it was paused.
        if (play) {
            if (isPlaying) {
                mMusicBinder?.playMusic()
                findViewById<MusicTools>(R.id.musicTool).start()
            }
        } else {
            // isPlaying is read before pauseMusic so the saved state holds whether music was
            // playing at the moment of the pause; the resume branch above uses it and only
            // restarts playback that was running before. If the service has not connected yet,
            // false is saved.
            isPlaying = mMusicBinder?.isPlaying ?: false
            mMusicBinder?.pauseMusic()
            findViewById<MusicTools>(R.id.musicTool).onCancel()
        }

    }

    override fun handleMPEMusic(model: Byte) {
        super.handleMPEMusic(model)
        // A byte equal to the MUSIC command plays with the argument "2" and starts the animation;
        // any other byte pauses and cancels it.
        if (model == BleRequest.MpeCom.MUSIC.com) {
            mMusicBinder?.playMusic("2")
            findViewById<MusicTools>(R.id.musicTool).start()
        } else {
            mMusicBinder?.pauseMusic()
            findViewById<MusicTools>(R.id.musicTool).onCancel()
        }
    }

    /**
     * The generic type of findViewById is inferred from the RelativeLayout return type.
     */
    override fun getRootView(): RelativeLayout {
        return findViewById(R.id.root)
    }
}
