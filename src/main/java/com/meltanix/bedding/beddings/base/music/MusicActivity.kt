package com.meltanix.bedding.beddings.base.music

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.transparentStatusBar
import kotlinx.android.synthetic.main.activity_music.*

/**
 * Music played on the bed's own speaker (an MPE bed or chair whose status says
 * music_is_local == BleRequest.LOCAL_MUSIC): the bed's track list from assets/device_music.json,
 * play/pause, next track and volume, each sent to the bed as a BLE music frame through
 * MainBleService. The play state shown follows the bed's status report (music_play_state).
 */
class MusicActivity : BaseActivity<Any>() {

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MusicActivity::class.java)
        }
    }

    var mBinder: MainBleService.BleBinder? = null
    var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Until the bind completes mBinder is null and a tap sends nothing.
            mBinder = service as MainBleService.BleBinder?
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    private lateinit var adapter: MusicAdapter

    /** Last play state, from the bed's report or from the last play/pause tap. */
    private var playing = false

    // Kept as one val so onDestroy removes the same function instance; a new lambda would not
    // match.
    private val mDataChangedListeners: (MPEBedBeen) -> Unit = {
        showPlaying(it.music_play_state == BleRequest.MUSIC_STATE_PLAYING)
    }

    override fun init() {
        bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE)
        // Added before the last state is read, so a report arriving between the two still reaches
        // it.
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        BleDataManager.getInstance().mpeBeen?.let(mDataChangedListeners) // the state the bed last reported

        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle(getString(R.string.activity_bed_music))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar())
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener { finish() }

        adapter = MusicAdapter(this)
        musicList.layoutManager = LinearLayoutManager(this)
        musicList.adapter = adapter
        // The entry marked isPlay in the asset is the bed's current track when the screen opens.
        val current = adapter.list.indexOfFirst { it.isPlay }
        // indexOfFirst gives -1 when no entry is marked. Then nothing is selected and musicName
        // keeps its layout text.
        if (current >= 0) {
            select(current)
        }
        // A row sends its position in the list, which is the track's index on the bed.
        adapter.setItemClickCallback {
            val index = it.toInt()
            select(index)
            mBinder?.sendMessage(BleRequest.sendMusicIndexList(index))
            // Shown as playing without waiting for the bed; its next status report overrides this.
            showPlaying(true)
        }

        clickView(play) {
            // Sends the opposite of the shown state: while playing is shown, a tap sends pause.
            val state = if (playing) BleRequest.MUSIC_STATE_PAUSED else BleRequest.MUSIC_STATE_PLAYING
            mBinder?.sendMessage(BleRequest.sendMusicPlayList(state.toInt()))
            // The icon flips at once; the listener corrects it from the bed's next report.
            showPlaying(!playing)
        }
        // The bed moves to its next track itself; the list follows, wrapping after the last one.
        clickView(next) {
            mBinder?.sendMessage(BleRequest.sendMusicNextModeList(1))
            // With an empty list, the modulo below would divide by zero.
            if (adapter.list.isNotEmpty()) {
                // With 5 tracks, index 4 wraps to 0.
                select((adapter.selectIndex + 1) % adapter.list.size)
            }
        }
        // The bar's position (0 to its max) is the volume byte; it is sent when the finger lifts.
        volume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Sent only when the finger lifts, so one drag sends one frame, not one per step.
                mBinder?.sendMessage(BleRequest.sendMusicVolumeList(volume.progress))
            }
        })
    }

    private fun select(index: Int) {
        adapter.setSelect(index)
        musicName.text = adapter.list[index].name
    }

    private fun showPlaying(isPlaying: Boolean) {
        // playing changes together with the icon, so the next tap sends the opposite state.
        playing = isPlaying
        play.setBackgroundResource(if (isPlaying) R.drawable.ic_mus_pause else R.drawable.ic_mus_play)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removed so that BleDataManager stops calling this activity after it is destroyed.
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
        // Pairs with the bindService in init.
        unbindService(mConnection)
    }

    override fun getRootView(): LinearLayout = root

    override fun createPresenter(): Any? = null

    override fun getLayoutId(): Int = R.layout.activity_music
}
