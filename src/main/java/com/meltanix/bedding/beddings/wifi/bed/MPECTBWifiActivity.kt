/*
 * Hosts the control screen for a Wi-Fi smart bed and relays bed orders and music state over a
 * socket service. init stores the device id and "controlDevice" type on MainSocketService, then
 * binds that service and the music service. The socket connection registers the device and
 * initialises it, and sendMessage then wraps bed bytes as orders for the same id. Bed commands
 * passed to handleMPEMusic start or pause music and the musicTool animation. onDestroy unregisters
 * the device and clears the shared id and type.
 */
package com.meltanix.bedding.beddings.wifi.bed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.music.DownDataManager
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.beddings.base.speech.BaseWifiSpeechActivity
import com.meltanix.bedding.beddings.base.speech.SpeechBaseService
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.bedding.beddings.wifi.bed.fragment.MPECTBWifiFragment
import com.meltanix.bedding.goGuild
import com.meltanix.bedding.goMusic
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.APOnlineType
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.socket.IWsBinder
import com.meltanix.pbase.socket.WsPool
import com.meltanix.pbase.socket.base.MainSocketService
import kotlinx.android.synthetic.main.activity_mpectb.*

class MPECTBWifiActivity : BaseWifiSpeechActivity<Any>() {

    // Assigned only in changeFragment; musicChange and handleMPEMusic cast it to
    // MPECTBWifiFragment only for the three 3.x types, whose branches create that class.
    private lateinit var mFragment: BaseFragment<Any>

    // Taken from the "type" extra in init; it picks the title, fragment, guide page and
    // speech-service type.
    private var bedType = ""
    // On connect, the device id is bound under "controlDevice" first, and initialisation is sent
    // 500 ms later for the same id.
    private val mSConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mSBinder = service as IWsBinder?
            mSBinder?.sendWsMessage(WsPool.bindMac(MainSocketService.mac, "controlDevice"))
            // initialise the device shortly after binding the mac
            runOnUiThreadDelayed(500) {
                mSBinder?.sendWsMessage(WsPool.initEquiment(MainSocketService.mac))
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }

    }


    var mMusicBinder: MusicService.MyBinder? = null

    // On connect, keeps the binder so musicChange and handleMPEMusic can play or pause, and asks
    // it for its current status.
    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mMusicBinder = service as MusicService.MyBinder
            mMusicBinder?.getStatue()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }

    }

    // Stays null until the socket service connects; until then sendMessage and the unbind message
    // in onDestroy send nothing.
    var mSBinder: IWsBinder? = null

    /**
     * Whether bed orders can go out: this screen reaches the bed through the socket service, so
     * once that service is bound.
     */
    fun getBluetoothConnected(): Boolean = mSBinder != null

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MPECTBWifiActivity::class.java)
        }

    }

    // Only the play flag is used, to start or cancel the musicTool animation; the track, position,
    // cycle and source are ignored.
    private val mMusicChangedListeners =
        { music: String, position: Int, play: Boolean, cycle: Boolean, source: String ->
            if (play) {
                musicTool.start()
            } else {
                musicTool.onCancel()
            }

        }

    // The unbind message goes out before unbindService so the binder is still connected, and the
    // shared id and type set in init are reset afterwards.
    override fun onDestroy() {
        super.onDestroy()
        unbindService(mMusicCon)
        mSBinder?.sendWsMessage(WsPool.unBindMac(MainSocketService.mac, "controlDevice"))
        unbindService(mSConnection)
        MainSocketService.mac = ""
        MainSocketService.type = ""
        DownDataManager.getInstance().removeMusicChangedListener(mMusicChangedListeners)
    }

    // MainSocketService.mac must be set before bindService, because the connection callback reads
    // it to bind and initialise the device.
    override fun init() {
        super.init()
        val statusBarHeight = transparentStatusBar(this)
        flTop.setPadding(0, statusBarHeight, 0, dp2px(4))
        // A missing extra turns into the text "null" here, not a null value.
        val deviceId = intent.getStringExtra("deviceCiphertextId").toString()
        bedType = intent.getStringExtra("type").toString()
        setMpeWifiType(bedType)
        MainSocketService.mac = deviceId
        MainSocketService.type = "controlDevice"
        bindService(MainSocketService.createIntent(this), mSConnection, Context.BIND_AUTO_CREATE)
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        DownDataManager.getInstance().addMusicChangedListener(mMusicChangedListeners)
        clickView(flBack) {
            finish()
        }
        clickView(question) {
            // Types 3.0, 3.0.5 and 3.0.6 share one guide page and 2.0.1 uses another; other types
            // open nothing.
            when (bedType) {
                APOnlineType.MPE_CTOB.status, APOnlineType.MpeV3B5.status, APOnlineType.MpeV3B6.status -> goGuild(
                    BleType.MpeWifi.status
                )
                APOnlineType.MpeV2B1.status -> goGuild(BleType.MpeWifiV2.status
                )

            }
        }
        musicTool.setRoomEnterCallback {
            goMusic()
        }
        changeFragment()
        musicTool.isVisible = true
    }

    // The raw bytes become a string array through HexUtils and are sent as a bed order for the
    // device id bound in init.
    override fun sendMessage(msg: ByteArray) {
        mSBinder?.sendWsMessage(
            WsPool.sendBedOrder(MainSocketService.mac, HexUtils.byteArrayToStringArray(msg))
        )
    }

    // With isStop false, the current play state is saved and music is paused. A later isStop true
    // resumes playback only if that saved state was playing. For 3.x types, the fragment's dialog
    // is dismissed in both cases.
    override fun musicChange(isStop: Boolean) {
        if (isStop) {
            if (isPlaying) {
                mMusicBinder?.playMusic()
                musicTool.start()
            }
        } else {
            val play = mMusicBinder?.isPlaying
            // isPlaying is given the binder's value, or false if the music service has not
            // connected yet; the saved flag is what the isStop branch later reads to
            // decide whether to resume.
            isPlaying = play == true
            mMusicBinder?.pauseMusic()
            musicTool.onCancel()
        }
        when (bedType) {
            APOnlineType.MPE_CTOB.status, APOnlineType.MpeV3B5.status, APOnlineType.MpeV3B6.status -> (mFragment as MPECTBWifiFragment).dismissDialog()
        }
    }

    // Relax and sleep-aid both play track "2" and pregnant plays "1". Awake pauses music and, for
    // 3.x types, shows the bell dialog. Any other command pauses music.
    override fun handleMPEMusic(command: Byte) {
        super.handleMPEMusic(command)
        when (command) {
            BleRequest.MpeCom.TORELAX.com -> {
                mMusicBinder?.playMusic("2")
                musicTool.start()
            }
            BleRequest.MpeCom.TOPREGNANT.com -> {
                mMusicBinder?.playMusic("1")
                musicTool.start()
            }
            BleRequest.MpeCom.TOSLEEP_AID.com -> {
                mMusicBinder?.playMusic("2")
                musicTool.start()
            }
            BleRequest.MpeCom.TOAWAKE.com -> {
                mMusicBinder?.pauseMusic()
                when (bedType) {
                    APOnlineType.MPE_CTOB.status, APOnlineType.MpeV3B5.status, APOnlineType.MpeV3B6.status -> (mFragment as MPECTBWifiFragment).showBellDialog()
                }
                musicTool.onCancel()
            }
            else -> {
                mMusicBinder?.pauseMusic()
                musicTool.onCancel()
            }
        }
    }

    override fun getRootView(): RelativeLayout {
        return root
    }

    /**
     * 根据页面需求 修改adapter  标题栏 fragment
     */
    private fun changeFragment() {
        // Holds one tab title, matching the single fragment given to the adapter.
        var list = arrayOf<String>()
        // The speech service starts with type 1; only 2.0.1 changes it to 2 before startService.
        val intent = SpeechBaseService.createIntent(this)
        intent.putExtra("type",1)
        when (bedType) {
            APOnlineType.MPE_CTOB.status -> {
                tv_title.text = "智能床3.0"
                mFragment = MPECTBWifiFragment.create()
                list += "智能床3.0"

            }
            APOnlineType.MpeV3B5.status-> {
                tv_title.text = "智能床3.0.5"
                mFragment = MPECTBWifiFragment.create()
                list += "智能床3.0.5"

            }
            APOnlineType.MpeV3B6.status -> {
                tv_title.text = "智能床3.0.6"
                mFragment = MPECTBWifiFragment.create()

                list += "智能床3.0.6"
            }
            APOnlineType.MpeV2B1.status -> {
                tv_title.text = "智能床2.0.1"
                mFragment = MPECTBWifiV2Fragment.create()

                list += "智能床2.0.1"
                intent.putExtra("type",2)

            }
        }
        startService(intent)
        viewPager.adapter = SquarePagerAdapter(supportFragmentManager, arrayOf<Fragment>(mFragment), list)
        viewPager.offscreenPageLimit = 0

    }

    // Called in init before changeFragment, so wifiType is already set when the speech service
    // starts.
    override fun setMpeWifiType(type: String) {
        wifiType = type
    }

    // The screen uses no presenter.
    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.activity_mpectb
}
