/*
 * Screen for a BLE chair of type MPECHAIR. It binds to a music service, shows four control pages
 * in a ViewPager under a tab indicator, and forwards chair status callbacks from its base class to
 * the matching page fragment. Heat gear goes to the heat fragment, left/right values go to the
 * SAndH fragment, and music modes go to the bound music binder. mMusicBinder stays null until the
 * service connects, so every use goes through a safe call. The handlers read lateinit fragment
 * fields that are set in init, so they would throw if called before init runs.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.meltanix.bedding.R
import com.meltanix.bedding.goGuild
import com.meltanix.bedding.goMusic
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.ble.mpe.chairfragment.MpeChairControlFragment
import com.meltanix.bedding.beddings.ble.mpe.chairfragment.MpeChairHeatFragment
import com.meltanix.bedding.beddings.ble.mpe.chairfragment.MpeChairSAndHFragment
import com.meltanix.bedding.beddings.ble.mpe.chairfragment.MpeChairSettingFragment
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.bedding.main.widget.ColorFlipPagerTitleView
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

import kotlinx.android.synthetic.main.activity_mpechair.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * The type argument is Any and createPresenter returns null, so this screen works without a
 * presenter.
 */
class MpeChairActivity : BaseSpeechActivity<Any>() {

    companion object {
        /**
         * The intent carries no extras, so init falls back to isSun false and bedType 1 unless the
         * caller adds them.
         */
        fun createIntent(cxt: Context) = Intent(cxt, MpeChairActivity::class.java)
    }

    /**
     * Read from the "isSun" extra in init and copied into isCompatible on the SAndH and setting
     * fragments before the pager is built.
     */
    private var isSun: Boolean = false

    private lateinit var mBedControlFragment: MpeChairControlFragment

    private lateinit var mBedSAndHFragment: MpeChairSAndHFragment

    private lateinit var mBedHeatFragment: MpeChairHeatFragment

    private lateinit var mBedSettingFragment: MpeChairSettingFragment


    /**
     * Set in onServiceConnected and never cleared, because onServiceDisconnected is empty.
     */
    var mMusicBinder: MusicService.MyBinder? = null

    /**
     * Defaults to 1 when the "bedType" extra is absent.
     */
    var bedType: Int = 1

    var mMusicCon = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The IBinder is cast to MusicService.MyBinder, and getStatue is called once on each
            // connection.
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.also {
                it.getStatue()
            }
        }

    }


    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.activity_mpechair

    override fun getRootView(): RelativeLayout = root

    /**
     * Sends messages only when the logged-in user has a phone. The info-list request is posted at
     * 500 ms and the time message at 1000 ms, so they always go out in that order. The time
     * payload is "F1" followed by HexUtils' hex form of the phone.
     */
    override fun bleInit(mBinder: MainBleService.BleBinder?) {
        mBinder?.apply {
            LocalDataManager.getCurrentLoginUserInfo()?.phone?.let {
                runOnUiThreadDelayed(500) {
                    sendMessage(BleRequest.sendMGetInfoList())
                }

                runOnUiThreadDelayed(1000) {
                    sendMessage(BleRequest.sendMTime("F1${HexUtils.userIdToHexString(it)}"))
                }
            }
        }
    }

    /**
     * Undoes the bindService and addMusicChangedListener calls made in init, so the service
     * connection and listener do not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindService(mMusicCon)
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    override fun init() {
        super.init()
        isSun = intent.getBooleanExtra("isSun", false)
        bedType = intent.getIntExtra("bedType", 1)
        bindService(MusicService.createIntent(this@MpeChairActivity), mMusicCon, Context.BIND_AUTO_CREATE)
        DownDataManager
            .getInstance()
            .addMusicChangedListener(mMusicChangedListeners)

        clickView(flBack) {
            finish()
        }
        clickView(question) {
            goGuild(BleType.MPECHAIR.status)
        }
        musicTool.setRoomEnterCallback {
            goMusic()
        }
        // transparentStatusBar returns the status bar height, which is used as flTop's top padding
        // so the header sits below the status bar.
        val statusHeight = transparentStatusBar()
        flTop.setPadding(0, statusHeight, 0, dp2px(4))
        mBedControlFragment = MpeChairControlFragment.create()
        mBedSAndHFragment = MpeChairSAndHFragment.create()
        mBedHeatFragment = MpeChairHeatFragment.create()
        mBedSettingFragment = MpeChairSettingFragment.create()
        mBedSAndHFragment.isCompatible = isSun
        mBedSettingFragment.isCompatible = isSun
        // Title order must match the fragment array passed to SquarePagerAdapter, because both are
        // indexed by page position.
        val ss = arrayOf(
            getString(R.string.activity_smartbed_control),
            getString(R.string.activity_smartbed_sandh),
            getString(R.string.activity_smartbed_heat),
            getString(R.string.activity_smartbed_setting)
        )

        viewPager.adapter = SquarePagerAdapter(
            supportFragmentManager,
            arrayOf(mBedControlFragment, mBedSAndHFragment, mBedHeatFragment, mBedSettingFragment), ss
        )

        // There are only four pages, so a limit of 4 keeps every created page alive while another
        // is shown. This lets the MPE handlers update pages that are off screen.
        viewPager.offscreenPageLimit = 4
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = ss.size

            override fun getTitleView(context: Context, index: Int): ColorFlipPagerTitleView {
                val colorTransitionPagerTitleView = ColorFlipPagerTitleView(this@MpeChairActivity)
                colorTransitionPagerTitleView.text = ss[index]
                colorTransitionPagerTitleView.textSize = 15f
                // Normal and selected colors are the same, so titles do not change color on
                // selection; only the line indicator marks the current tab.
                colorTransitionPagerTitleView.normalColor =
                    ContextCompat.getColor(this@MpeChairActivity, R.color.white_text_color)
                colorTransitionPagerTitleView.selectedColor =
                    ContextCompat.getColor(this@MpeChairActivity, R.color.white_text_color)
                // Tapping a title selects its page by the same index used for its text.
                colorTransitionPagerTitleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): LinePagerIndicator {
                return LinePagerIndicator(this@MpeChairActivity).apply {
                    // MODE_EXACTLY draws the line at the fixed 10 dp lineWidth, whatever the title
                    // width.
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = dp2px(2).getF()
                    lineWidth = dp2px(10).getF()
                    roundRadius = dp2px(1).getF()
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator()
                    setColors(ContextCompat.getColor(this@MpeChairActivity, R.color.white_text_color))
                }
            }

        }
        tabLayout.navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // A ColorDrawable with no color is transparent, so this divider only adds 25 dp of space
        // between titles.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int = UIUtil.dip2px(this@MpeChairActivity, 25.0)
        }
        // Binds the indicator to the pager so swipes move the tab line.
        ViewPagerHelper.bind(tabLayout, viewPager)
        viewPager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Only the control page (position 0) is told it became visible; selecting any
                // other page does nothing here.
                override fun onPageSelected(position: Int) {
                    if (position == 0) {
                        mBedControlFragment.onVisit(true)
                    }
                }

            }
        )
    }

    override fun handleMPEUi(gear: Int?) {
        super.handleMPEUi(gear)
        // A null gear is ignored; any other value is passed to the heat fragment as its layer.
        gear?.also {
            mBedHeatFragment.changeLayer(it)
        }

    }

    public override fun handleMPEUi(left: Int?, right: Int?) {
        super.handleMPEUi(left, right)
        // Left and right are passed on as they are, nulls included.
        mBedSAndHFragment.changeProgress(left, right)
    }

    /**
     * Resumes only if music was playing at the last pause. For example, if the binder reported
     * playing when play=false arrived, isPlaying becomes true, and the next play=true restarts the
     * music and musicTool. With no binder, isPlaying becomes false, so the next resume does
     * nothing.
     */
    override fun musicChange(play: Boolean) {

        if (play) {
            if (isPlaying) {
                mMusicBinder?.playMusic()
                musicTool.start()
            }
        } else {

            (mMusicBinder?.isPlaying ?: false).also {
                isPlaying = it
            }
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()

        }
    }
    override fun handleMPEMusic(model: Byte) {
        super.handleMPEMusic(model)
        // TORELAX and TOSLEEP_AID both start track "2", TOPREGNANT starts "1", and any other model
        // pauses the music and cancels musicTool.
        if (model == BleRequest.MpeCom.TORELAX.com) {
            mMusicBinder?.playMusic("2")
            musicTool.start()
        } else if (model == BleRequest.MpeCom.TOPREGNANT.com) {
            mMusicBinder?.playMusic("1")
            musicTool.start()
        } else  if(model==BleRequest.MpeCom.TOSLEEP_AID.com) {
            mMusicBinder?.playMusic("2")
            musicTool.start()
        }else{
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
    }

    /**
     * Only the third argument, playing, is used; it keeps musicTool in step with DownDataManager's
     * music changes. The property is initialised at construction, before init registers it.
     */
    private val mMusicChangedListeners: (String, Int, Boolean, Boolean, String) -> Unit =
        { _, _, playing, _, _ ->
            if (playing) {
                musicTool.start()
            } else {
                musicTool.onCancel()
            }
        }


}
