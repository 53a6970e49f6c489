/*
 * Drives a bed-control screen that turns taps and long presses into one-byte chair commands sent
 * through a bound BLE service, and starts or pauses music through a second bound music service.
 * Both services are bound in init, and their binders stay null until the connection callbacks run,
 * so every send goes through a safe call. Timer state lives in times and is shared by the time
 * button and the three minute buttons. onDestroy closes BLE and unbinds only the bindings that
 * succeeded.
 */
package com.meltanix.bedding.beddings.ble.hjsixplusbed

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.IBinder
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltanix.bedding.R
import com.meltanix.bedding.goMusic
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.ble.hjsixbed.HjAdapter
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.HjLongPressLayout
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.BleRequest.ChairCom
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import kotlinx.android.synthetic.main.activity_hjsixplusbed.*

class HjSixBedPlusActivity : BaseActivity<Any>(){

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, HjSixBedPlusActivity::class.java)
        }
    }

    lateinit var adapter: HjAdapter

    private var isBind = false
    private var isMusicBind = false
    // Null until onServiceConnected assigns it; because each send uses ?., commands issued before
    // the BLE service connects are silently dropped.
    var mBinder: MainBleService.BleBinder? = null
    var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(paramComponentName: ComponentName?, paramIBinder: IBinder?) {
            mBinder = paramIBinder as MainBleService.BleBinder?
            bleInit()
        }

        override fun onServiceDisconnected(paramComponentName: ComponentName?) {
        }
    }

    // Set once the music service connects; until then playMusic and pauseMusic calls from the item
    // callback do nothing.
    var mMusicBinder: MusicService.MyBinder? = null
    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(paramComponentName: ComponentName?, paramIBinder: IBinder?) {
            mMusicBinder = paramIBinder as MusicService.MyBinder
            // Sends the playing track's state again (nothing while paused).
            mMusicBinder?.getStatue()
        }

        override fun onServiceDisconnected(paramComponentName: ComponentName?) {

        }
    }

    @SuppressLint("WrongConstant")
    override fun init() {
        // The BLE binding is tracked in isBind and the music binding in isMusicBind; onDestroy
        // unbinds both.
        isBind = bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE)
        // bindService returns false when binding fails, leaving the flag false so onDestroy skips
        // the matching unbindService call.
        isMusicBind = bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this,R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this,R.color.btn_pp_normal))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle(getString(R.string.activity_limos_bed))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar(this))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener { finish() }
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener { finish() }
        // The builder path needs API 21; older devices fall back to the deprecated constructor,
        // and both allow up to 16 simultaneous streams.
        soundPool = if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder().setMaxStreams(16).setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            ).build()
        } else {
            SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }
        // Loads the ding clip at priority 1; playSound later plays it by sound id 1.
        soundPool?.load(this, R.raw.ding,1)

        // Each of the six long-press layouts sends its single chair command from longPressCallback
        // and does nothing when released.
        headUpHJ.setItemClickCall(object : HjLongPressLayout.ItemClick{
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.HeadUp.com))
            }

            override fun upCallback() {

            }
        })
        headDownHJ.setItemClickCall(object : HjLongPressLayout.ItemClick{
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.HeadDown.com))
            }

            override fun upCallback() {

            }
        })
        footUpHJ.setItemClickCall(object : HjLongPressLayout.ItemClick{
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.FootUp.com))
            }

            override fun upCallback() {

            }
        })
        footDownHJ.setItemClickCall(object : HjLongPressLayout.ItemClick{
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.FootDown.com))
            }

            override fun upCallback() {

            }
        })
        allUpHJ.setItemClickCall(object : HjLongPressLayout.ItemClick{
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.AllUp.com))
            }

            override fun upCallback() {

            }
        })
        allDownHJ.setItemClickCall(object : HjLongPressLayout.ItemClick{
            override fun longPressCallback() {
                mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.AllDown.com))
            }

            override fun upCallback() {

            }
        })
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        // Shows the mode items as a horizontal list sized from the screen width.
        titleLayout.layoutManager = manager
        adapter = HjAdapter(this, getScreenWidth(this), false)
        // The callback receives the item's code string; codes "30" and "45" start music track "2"
        // and the music tool, while any other code pauses music and cancels the tool.
        adapter.setItemClickCallback {
            when(it){
                "30", "45"->{
                    mMusicBinder?.playMusic("2")
                    musicTool.start()
                }
                else->{
                    mMusicBinder?.pauseMusic()
                    musicTool.onCancel()
                }
            }
            // The code is decoded with HexUtils and only the first byte of the result is sent as
            // the command, regardless of the music branch taken.
            mBinder?.sendMessage(BleRequest.sendChairCom(HexUtils.toByteArray(it)[0]))
        }
        // A long click sends the same command as a tap but plays the ding instead of changing
        // music.
        adapter.setItemLongClickCallback {
            mBinder?.sendMessage(BleRequest.sendChairCom(HexUtils.toByteArray(it)[0]))
            playSound()
        }
        titleLayout.adapter = adapter

        clickView(this, headShock){
            mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.HeadShock.com))
        }

        clickView(this, footShock){
            mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.FootShock.com))
        }

        // Cycles the timer through 10, 20 and 30 minutes
        clickView(this, time){
            // Trace: times 0 becomes 10, 10 becomes 20, 20 becomes 30, and 30 is reset to 0 and
            // then becomes 10, so the cycle wraps.
            if (times == 30)
            times = 0
            times += 10
            // performClick runs the matching minute button's handler, which both sends the MIN
            // command and stores times again.
            when(times){
                10 ->{
                    min10.performClick()
                }
                20 ->{
                    min20.performClick()
                }
                30 ->{
                    min30.performClick()
                }
                else->{}
            }
        }

        clickView(this, mode){
            mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.MODE.com))
        }

        clickView(this, min10){
            mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.MIN10.com))
            // Storing times here keeps the time button's cycle in step when a minute button is
            // pressed directly.
            times = 10
        }

        clickView(this, min20){
            mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.MIN20.com))
            times = 20
        }

        clickView(this, min30){
            mBinder?.sendMessage(BleRequest.sendChairCom(ChairCom.MIN30.com))
            times = 30
        }

        musicTool.setRoomEnterCallback {
            goMusic()
        }
    }

    var isPlaying = false

    fun bleInit() {
    }

    private var soundPool: SoundPool? = null
    // Minutes of the last selected timer, 0 before any selection; read and advanced by the time
    // button.
    var times = 0
    private fun playSound() {
        // Plays at full left and right volume, priority 0, no loop and normal rate; does nothing
        // if the pool was never created.
        soundPool?.play(1, 1f, 1f, 0, 0, 1f)
    }

    override fun createPresenter(): Any? {
        // No presenter is used, so BaseActivity is typed with Any and receives null.
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hjsixplusbed
    }

    override fun onDestroy() {
        super.onDestroy()
        // BLE is closed through the binder before unbinding, since the binder reference is the
        // only handle to the service.
        mBinder?.closeBle()
        // The flags are cleared after unbinding so a repeated call cannot unbind the same
        // connection twice.
        if (isBind) {
            unbindService(mConnection)
            isBind = false
        }
        if (isMusicBind) {
            unbindService(mMusicCon)
            isMusicBind = false
        }
    }

    // Supplies the layout's root view to BaseActivity.
    override fun getRootView(): RelativeLayout {
        return root
    }
}
