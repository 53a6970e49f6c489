/*
 * Shows the bed control screens: init reads the intent's type, keeps its sign as an alarm flag,
 * and uses its absolute value to build either a single-page pager (types 1, 7, 8) or a four-tab
 * pager through changeFragment (types 0, 5, 6). BLE callbacks from the base activity pass bed data
 * to the heat and SandH fragments and drive playback on the bound MusicService. Two listeners keep
 * musicTool's play indicator in step with that playback. init registers both listeners and binds
 * the service, and onDestroy undoes all three, so the two must stay paired.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.ColorDrawable
import android.os.IBinder
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.ble.mpe.ctobfragment.MPECTBControlFragment
import com.meltanix.bedding.beddings.ble.mpe.ctobfragment.MPECTBHeatFragment
import com.meltanix.bedding.beddings.ble.mpe.ctobfragment.MPECTBSandHFragment
import com.meltanix.bedding.beddings.ble.mpe.ctobfragment.MPECTBSettingFragment
import com.meltanix.bedding.beddings.ble.mpe.ctobfragment.MPECTBSmartAdaptByBlueFragment
import com.meltanix.bedding.beddings.ble.mpe.ctobfragment.MPECTBSmartAdaptByWIFIFragment
import com.meltanix.bedding.beddings.ble.mpe.ctobfragment.MPECTBV1ControlFragment
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.bedding.goGuild
import com.meltanix.bedding.goMusic
import com.meltanix.bedding.main.widget.ColorFlipPagerTitleView
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.BleRequest.MpeCom
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.f
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager
import kotlin.math.abs
import kotlinx.android.synthetic.main.activity_mpectb.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class MPECTBActivity : BaseSpeechActivity<Any>() {

    override fun getLayoutId() = R.layout.activity_mpectb

    /**
     * Set to true only when type 6's page 2 is selected. For every other type it is set to false
     * on each page change.
     */
    var isShowConnectlog = false

    override fun createPresenter() = null

    /**
     * Holds the absolute value of the type extra after init. For example, an extra of -6 gives
     * isAlarm true and mpeV3BType 6, which builds the four-tab WIFI smart-adapt layout.
     */
    var mpeV3BType = 0

    var isAlarm = false

    companion object {
        /**
         * Puts no type extra, so init reads the default 0 and builds the four-tab layout in
         * changeFragment.
         */
        fun createIntent(cxt: Context): Intent {
            return Intent(
                cxt,
                MPECTBActivity::class.java
            )
        }
    }

    override fun bleInit(mBinder: MainBleService.BleBinder?) {
        mBinder?.apply {
            // The Elvis return leaves bleInit entirely, so with no logged-in phone neither request
            // is sent.
            val phone = LocalDataManager.getCurrentLoginUserInfo()?.phone?:return
            // The two requests are staggered at 500 ms and 1000 ms, so the info list request
            // always goes out before the time request.
            runOnUiThreadDelayed(500) {
                sendMessage(BleRequest.sendMGetInfoList())
            }
            runOnUiThreadDelayed(1000) {
                // The payload is the text F1 followed by HexUtils' hex form of the logged-in
                // user's phone.
                sendMessage(BleRequest.sendMTime("F1"+HexUtils.userIdToHexString(phone)))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds the connection bound in init and removes both listeners added there, so the
        // shared managers keep no reference to this finished activity.
        unbindService(mMusicCon)
        BleDataManager.instance.removeMPEDataChangedListener(mDataChangedListeners)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    override fun init() {
        super.init()
        // The top bar is padded by the status bar height so its content sits below the transparent
        // status bar, with 4 dp added at the bottom.
        val statusHeight = transparentStatusBar()
        findViewById<LinearLayout>(R.id.flTop).setPadding(0, statusHeight, 0, dp2px(4))
        mpeV3BType = intent.getIntExtra("type", 0)
        // The sign must be read before abs overwrites the value.
        isAlarm = mpeV3BType < 0
        mpeV3BType = abs(mpeV3BType)
        BleDataManager.instance.addMPEDataChangedListener(mDataChangedListeners)
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)
        clickView(flBack) {
            finish()
        }
        clickView(question) {
            // Opens the guide for the status that matches the layout. Any type not listed, such as
            // 8, opens nothing.
            when (mpeV3BType) {
                0, -1, 5 -> {
                    goGuild(BleType.MPECTB.status)
                }
                1 -> goGuild(BleType.MpeV3B1.status)
                6, 7 -> goGuild(BleType.MpeV3B6.status)
            }
        }
        musicTool.setRoomEnterCallback {
            // been is only set once the first bed data update arrives; before that the phone's list
            // opens.
            if (been?.music_is_local == BleRequest.LOCAL_MUSIC) goMusic(true)
            else goMusic(false)
        }
        with(musicTool){
            setVisibility(View.VISIBLE)
            // Types 1 and 8 share the single-page V1 control layout and differ only in their
            // title. Like type 7, they skip changeFragment, so no tab navigator or page listener
            // is set up for them.
            if (mpeV3BType==1){
                mBedControlFragmentV1 = MPECTBV1ControlFragment.create()
                val fragments = arrayOf<Fragment>(mBedControlFragmentV1)
                val titles = arrayOf("控制")
                viewPager.adapter = SquarePagerAdapter(supportFragmentManager, fragments, titles)
                viewPager.offscreenPageLimit = 1
                tv_title.text = "智能床3.0.1"
            }else if(mpeV3BType==8){
                mBedControlFragmentV1 = MPECTBV1ControlFragment.create()
                val fragments = arrayOf<Fragment>(mBedControlFragmentV1)
                val titles = arrayOf("控制")
                viewPager.adapter = SquarePagerAdapter(supportFragmentManager, fragments, titles)
                viewPager.offscreenPageLimit = 1
                tv_title.text = "智能床2.0.5"
            }
            else if (mpeV3BType==7){
                // Type 7 shows only the MPECTBSmartAdaptByBlueFragment page and hides both the
                // help button and musicTool.
                mBedSmartAdaptByBlueFragment = MPECTBSmartAdaptByBlueFragment.create()
                val fragments = arrayOf<Fragment>(mBedSmartAdaptByBlueFragment!!)
                val titles = arrayOf("智能适应")
                viewPager.adapter = SquarePagerAdapter(supportFragmentManager, fragments, titles)
                viewPager.offscreenPageLimit = 1
                tv_title.text = "智能床4.0.1"
                question.visibility = View.GONE
                musicTool.visibility =View. GONE
            }else{
                // Types 0, 5 and 6 get their tabs here. For any other value no adapter is set.
                changeFragment(mpeV3BType)
            }
        }
    }

    /**
     * Bound in init with BIND_AUTO_CREATE. Once connected, mMusicBinder lets musicChange and
     * handleMPEMusic control playback; before that, their null-checked calls are skipped.
     */
    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(p0: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()
        }
    }
    var mMusicBinder: MusicService.MyBinder? = null

    var been: MPEBedBeen? = null

    /**
     * Stores the latest bed data for the room-enter callback and maps its play state onto
     * musicTool. Only MUSIC_STATE_PLAYING starts the indicator; paused or any other value cancels
     * it.
     */
    private val mDataChangedListeners: (MPEBedBeen) -> Unit = {
        been = it
        if (been!!.music_play_state == BleRequest.MUSIC_STATE_PAUSED) musicTool.onCancel()
        else if (been!!.music_play_state == BleRequest.MUSIC_STATE_PLAYING) musicTool.start()
        else musicTool.onCancel()
    }

    /**
     * Of the five values the music manager passes, only the playing flag is used, to start or
     * cancel musicTool.
     */
    private val mMusicChangedListeners =
        { _: String, _: Int, playing: Boolean, _: Boolean, _: String ->
            //更新play状态
            if (playing) {
                musicTool.start()
            } else {
                musicTool.onCancel()
            }
        }

    override fun handleMPEUi(gear: Int?) {
        super.handleMPEUi(gear)
        // The gear is forwarded only when present, and only to the heat fragment, which exists
        // just for types 0, 5 and 6.
        gear?.let {
            mBedHeatFragment?.changeLayer(it)
        }
    }

    public override fun handleMPEUi(left: Int?, right: Int?) {
        super.handleMPEUi(left, right)
        // Both sides are passed on even when null. The SandH fragment exists only for types 0 and
        // 5, so other layouts drop the update.
        mBedSAndHFragment?.changeProgress(left, right)
    }

    override fun musicChange(play: Boolean) {
        if (play) {
            // Resuming restarts music only if isPlaying, saved at the last pause, was true. A
            // pause followed by a play therefore does not start music that was already stopped.
            if (isPlaying) {
                mMusicBinder?.playMusic()
                musicTool.start()
            }
        } else {
            // The state is read before pausing; reading it afterwards would always give false. If
            // the music service is not bound yet, false is saved.
            isPlaying = mMusicBinder?.isPlaying ?: false
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
        // mBedControlFragment is lateinit and is set only for types 0, 5 and 6; types 1 and 8
        // have mBedControlFragmentV1 with its own bell.
        if (::mBedControlFragment.isInitialized) mBedControlFragment.dismissDialog()
        else if (::mBedControlFragmentV1.isInitialized) mBedControlFragmentV1.dismissDialog()
    }

    override fun handleMPEMusic(model: Byte) {
        super.handleMPEMusic(model)
        // Maps the mode byte from the bed to a track id: TORELAX and TOSLEEP_AID both play "2",
        // and TOPREGNANT plays "1".
        when (model) {
            MpeCom.TORELAX.com -> {
                mMusicBinder?.playMusic("2")
                musicTool.start()
            }
            MpeCom.TOPREGNANT.com -> {
                mMusicBinder?.playMusic("1")
                musicTool.start()
            }
            MpeCom.TOSLEEP_AID.com -> {
                mMusicBinder?.playMusic("2")
                musicTool.start()
            }
            //闹铃
            MpeCom.TOAWAKE.com -> {
                // The alarm pauses music and shows the bell dialog on whichever control fragment
                // this layout created. Type 7 has neither, so only the indicator is cancelled.
                mMusicBinder?.pauseMusic()
                if (::mBedControlFragment.isInitialized) mBedControlFragment.showBellDialog()
                else if (::mBedControlFragmentV1.isInitialized) mBedControlFragmentV1.showBellDialog()
                musicTool.onCancel()
            }
            else -> {
                // Any other mode byte stops playback and cancels the indicator.
                mMusicBinder?.pauseMusic()
                musicTool.onCancel()
            }
        }
    }

    override fun getRootView(): RelativeLayout {
        return findViewById(R.id.root)
    }

    /**
     * These fragments are only assigned in the layout branch that shows them; mBedControlFragment
     * stays unset for types 1, 7 and 8, so musicChange and the TOAWAKE music mode check which one
     * is set, and page 0 selection would throw UninitializedPropertyAccessException there.
     */
    private lateinit var mBedControlFragment: MPECTBControlFragment
    private lateinit var mBedControlFragmentV1: MPECTBV1ControlFragment
    private var mBedSAndHFragment: MPECTBSandHFragment? = null
    private var mBedHeatFragment: MPECTBHeatFragment? = null
    private var mBedSmartAdaptByWIFIFragment: MPECTBSmartAdaptByWIFIFragment? = null
    private var mBedSmartAdaptByBlueFragment: MPECTBSmartAdaptByBlueFragment? = null
    private lateinit var mBedSettingFragment: MPECTBSettingFragment

    private fun changeFragment(type: Int) {
        // Starts empty, so a type without a branch ends with zero tabs and an offscreen limit of
        // 0.
        var titles = arrayOf<String>()
        when (type) {
            -1, 0,
            5 -> {
                mBedControlFragment = MPECTBControlFragment.create()
                mBedSAndHFragment = MPECTBSandHFragment.create()
                mBedHeatFragment = MPECTBHeatFragment.create()
                mBedSettingFragment = MPECTBSettingFragment.create()
                titles = arrayOf(
                    getString(R.string.activity_smartbed_control)
                    , getString(R.string.activity_smartbed_sandh)
                    , getString(R.string.activity_smartbed_heat)
                    , getString(R.string.activity_smartbed_setting)
                )
                // Page order fixes the indices: control is at 0, which onPageSelected relies on.
                val fragments = arrayOf<Fragment>(
                    mBedControlFragment, mBedSAndHFragment!!, mBedHeatFragment!!, mBedSettingFragment
                )
                viewPager.adapter = SquarePagerAdapter(supportFragmentManager, fragments, titles)
            }
            6 -> {
                mBedControlFragment = MPECTBControlFragment.create()
                mBedHeatFragment = MPECTBHeatFragment.create()
                mBedSmartAdaptByWIFIFragment = MPECTBSmartAdaptByWIFIFragment.create()
                mBedSettingFragment = MPECTBSettingFragment.create()
                titles = arrayOf(
                    getString(R.string.activity_smartbed_control)
                    , getString(R.string.activity_smartbed_heat)
                    , getString(R.string.activity_smartbed_smart_adapt)
                    , getString(R.string.activity_smartbed_setting)
                )
                // Here the WIFI smart-adapt fragment sits at index 2, the page onPageSelected
                // checks for type 6.
                val fragments = arrayOf<Fragment>(
                    mBedControlFragment, mBedHeatFragment!!, mBedSmartAdaptByWIFIFragment!!,
                    mBedSettingFragment
                )
                viewPager.adapter = SquarePagerAdapter(supportFragmentManager, fragments, titles)
            }
        }

        // With four titles the limit is 4, which keeps all four fragments created while another
        // page is shown.
        viewPager.offscreenPageLimit = titles.size
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(
                context: Context?,
                index: Int
            ): ColorFlipPagerTitleView {
                val simplePagerTitleView: ColorFlipPagerTitleView = ColorFlipPagerTitleView(this@MPECTBActivity)
                simplePagerTitleView.text =
                    titles[index]
                simplePagerTitleView.textSize = 15f
                simplePagerTitleView.normalColor = ContextCompat.getColor(this@MPECTBActivity, R.color.white_text_color)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(this@MPECTBActivity, R.color.blue_text_color)
                // Tapping a tab moves the pager. ViewPagerHelper.bind below carries pager movement
                // back to the tabs and indicator.
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        viewPager.currentItem = index
                    }
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context?): LinePagerIndicator {
                val indicator: LinePagerIndicator = LinePagerIndicator(this@MPECTBActivity)
                // MODE_EXACTLY draws the line at the fixed lineWidth of 10 dp rather than at the
                // title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = indicator.dp2px(2).f
                indicator.lineWidth = indicator.dp2px(10).f
                indicator.roundRadius = indicator.dp2px(1).f
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator()
                indicator.setColors(ContextCompat.getColor(this@MPECTBActivity, R.color.blue_text_color))
                return indicator
            }
        }
        tabLayout.navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer // must after setNavigator
        // SHOW_DIVIDER_MIDDLE draws the divider only between tabs. The drawable is a default
        // ColorDrawable with a 25 dp intrinsic width, so it acts as spacing.
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(this@MPECTBActivity, 25.0)
            }
        }
        ViewPagerHelper.bind(tabLayout, viewPager)

        //fragment 切换刷新
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // musicTool is made visible on every selection, so leaving type 6's page 2 shows
                // it again.
                musicTool.visibility = View.VISIBLE
                if (position==0){
                    // Page 0 is the control fragment in both layouts built here.
                    mBedControlFragment.onVisit(true)
                }
                when (type) {
                    6 -> {
                        if (position == 2) {
                            isShowConnectlog = true
                            // INVISIBLE hides musicTool while keeping its space in the layout,
                            // then the WIFI page's findIp is called.
                            musicTool.visibility = View.INVISIBLE
                            mBedSmartAdaptByWIFIFragment?.findIp()
                        }
                    }
                    else -> {
                        isShowConnectlog = false
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

    }
}
