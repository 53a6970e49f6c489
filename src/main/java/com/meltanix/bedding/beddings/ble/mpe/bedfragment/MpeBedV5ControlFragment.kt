/*
 * A remote-control screen for a bed with head, leg and foot motors plus preset modes, sending
 * every command through the hosting MpeBedV5Activity's BLE binder. Each of the six press-and-hold
 * buttons drives one motor up or down while held and sends an all-STOP lift command on release.
 * Mode buttons send a go-to-mode command on tap. Those with long-press listeners send the matching
 * RE-prefixed memory command and play a short ding from a SoundPool loaded in init. Tapping
 * sleep-aid or relax also starts music track "2" through the host's music binder, while the other
 * taps pause it.
 */
package com.meltanix.bedding.beddings.ble.mpe.bedfragment

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.MpeBedV5Activity
import com.meltanix.bedding.beddings.ble.mpe.dialog.BleComDialog
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.LongPressLayout
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.extend.clickView
import kotlinx.android.synthetic.main.fragment_mpethreemotorcontrol.*

class MpeBedV5ControlFragment : BaseFragment<Any>() {

    override fun getLayoutId(): Int = R.layout.fragment_mpethreemotorcontrol

    companion object {
        fun create(): MpeBedV5ControlFragment {
            return MpeBedV5ControlFragment()
        }

        /**
         * Per-motor direction codes passed to sendLongPress; a command with all three set to STOP
         * is what every release sends.
         */
        const val STOP = 0
        const val UP = 1
        const val DOWN = 2

    }

    override fun createPresenter(): Any? = null


    private lateinit var  belldialog: BleComDialog


    private val TAG  = MpeBedV5ControlFragment::class.java.simpleName

    // Resolved on first use, which happens inside handlers set up in init; the cast throws if the
    // host is not an MpeBedV5Activity.
    private val mpeV5Activity   by lazy {
        activity as MpeBedV5Activity
    }


    override fun init() {


        belldialog = BleComDialog(context!!)



        // API 21 and later use the builder with media usage attributes; older versions fall back
        // to the deprecated constructor on the music stream. Both allow up to 16 simultaneous
        // streams.
        soundPool = if (android.os.Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder().setMaxStreams(16).setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            ).build()
        } else {
            @Suppress("DEPRECATION")
            SoundPool(16, AudioManager.STREAM_MUSIC, 0)
        }

        // The returned sample ID is not kept; playSound plays ID 1, which depends on this being
        // the only sample loaded into the pool.
        soundPool?.load(_mActivity, R.raw.ding, 1)

        headUp.setItemClickCall(object : LongPressLayout.ItemClick {
            // Holding head-up moves only the head motor; the other five buttons follow the same
            // pattern with their own motor and direction.
            override fun longPressCallback() {
                sendLongPress(UP, STOP, STOP)
            }

            // Release sends STOP for every motor, not only the one this button drives.
            override fun upCallback() {
                sendLongPress(
                    STOP,
                    STOP,
                    STOP
                )
            }
        })

        headDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(DOWN, STOP, STOP)
            }

            override fun upCallback() {
                sendLongPress(
                    STOP,
                    STOP,
                    STOP
                )
            }
        })

        legUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(STOP, UP, STOP)
            }

            override fun upCallback() {
                sendLongPress(
                    STOP,
                    STOP,
                    STOP
                )
            }
        })

        legDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(STOP, DOWN, STOP)
            }

            override fun upCallback() {
                sendLongPress(
                    STOP,
                    STOP,
                    STOP
                )
            }
        })

        footUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(STOP, STOP, UP)
            }

            override fun upCallback() {
                sendLongPress(
                    STOP,
                    STOP,
                    STOP
                )
            }
        })

        footDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun longPressCallback() {
                sendLongPress(STOP, STOP, DOWN)
            }

            override fun upCallback() {
                sendLongPress(
                    STOP,
                    STOP,
                    STOP
                )
            }
        })

        // A tap pauses music first, then sends the go-to-mode command with 0 as the second
        // argument; no sound is played.
        clickView(lieMode) {
            mpeV5Activity.mMusicBinder?.pauseMusic()
            mpeV5Activity.mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
        }

        // 去记忆模式
        clickView(memoryMode) {
            mpeV5Activity.mMusicBinder?.pauseMusic()
            mpeV5Activity.mBinder?.sendMessage(
                BleRequest.sendMMode(
                    BleRequest.MpeCom.TODSLEEP.com,
                    0
                )
            )
        }

        // Long press sends the memory command instead of the go-to command and dings for feedback;
        // returning true marks the long click as handled, so the tap action does not also fire.
        memoryMode.setOnLongClickListener {
            mpeV5Activity.mBinder?.sendMessage(
                BleRequest.sendMMode(
                    BleRequest.MpeCom.REDSLEEP.com,
                    0
                )
            )
            playSound()
            true
        }

        // qt模式
        clickView(casualMode) {
            mpeV5Activity.mMusicBinder?.pauseMusic()
            mpeV5Activity.mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
        }

        // 记忆qt模式
        casualMode.setOnLongClickListener {
            mpeV5Activity.mBinder?.sendMessage(
                BleRequest.sendMMode(
                    BleRequest.MpeCom.RECASUAL.com,
                    0
                )
            )
            playSound()
            true
        }

        // 助睡眠模式
        clickView(sleepAidMode) {
            mpeV5Activity.mBinder?.sendMessage(
                BleRequest.sendMMode(
                    BleRequest.MpeCom.TOSLEEP_AID.com,
                    0
                )
            )
            // Sleep aid is one of the two modes that starts music, passing track "2" after the
            // mode command.
            mpeV5Activity.mMusicBinder?.playMusic("2")
        }

        // 记忆助睡眠模式
        sleepAidMode.setOnLongClickListener {
            mpeV5Activity.mBinder?.sendMessage(
                BleRequest.sendMMode(
                    BleRequest.MpeCom.RESLEEP_AID.com,
                    0
                )
            )
            playSound()
            true
        }

        // 放松模式
        clickView(relaxMode) {
            mpeV5Activity.mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TORELAX.com, 0))
            mpeV5Activity.mMusicBinder?.playMusic("2")
        }

        // 记忆放松模式
        relaxMode.setOnLongClickListener {
            mpeV5Activity.mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RERELAX.com, 0))
            playSound()
            true
        }

        // 办公模式
        clickView(dpsMode) {
            mpeV5Activity.mMusicBinder?.pauseMusic()
            mpeV5Activity.mBinder?.sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOOFFIC.com, 0))
        }



    }


    // Packs the three direction codes into a single lift request, e.g. (STOP, UP, STOP) for leg
    // up; the trailing 0 is passed unchanged, and no message is sent if the binder is null.
    fun sendLongPress(head: Int, leg: Int, foot: Int) {
       mpeV5Activity  .mBinder?.sendMessage(
            BleRequest.sendMLPLift(
                head,
                leg,
                foot,
                0
            )
        )
    }

    private var soundPool: SoundPool? = null

    // Plays sample 1 at full left and right volume, priority 0, no loop and normal rate; if init
    // has not run, soundPool is null and nothing plays.
    private fun playSound() {
        soundPool?.play(1, 1f, 1f, 0, 0, 1f)
    }

}
