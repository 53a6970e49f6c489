/*
 * Drives a smart bed's lift motors over BLE from on-screen controls and shows the heights the bed
 * reports on a bed picture. init registers a height listener with BleDataManager, which onDestroy
 * removes again. It also loads the ding sound into a SoundPool and wires each press-and-hold
 * button so that holding sends a move command and releasing sends an all-zero one. Preset buttons
 * send fixed positions through setMode, while the memory button saves the four current heights on
 * long press and replays them on tap. Commands go through SmartBedActivity's mBinder, and nothing
 * is sent while that is null.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.view.View
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.SmartBedActivity
import com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.control.LongPressLayout
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.SmartBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.getS
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import kotlinx.android.synthetic.main.fragment_bedcontrol.*

class BedControlFragment : BaseFragment<Any>() {
    // Last direction codes sent by a hold. Only the hold branch of sendLongPress writes them, so
    // releases leave them unchanged.
    private var leftHead: Int = 0
    private var rightHead: Int = 0
    private var foot: Int = 0

    private val TAG = javaClass.simpleName

    // Direction codes passed to sendLongPress. setMode also uses STOP as position 0 for the
    // lie-flat preset.
    companion object {
        const val STOP = 0
        const val UP = 1
        const val DOWN = 2
        public fun create() = BedControlFragment()

    }


    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.instance.removeDataChangedListener(mDataChangedListeners)
    }

    override fun init() {
        BleDataManager.instance.addDataChangedListener(mDataChangedListeners)

        // Reapplies the stored bed type, which keeps the last checkLayout choice if this
        // instance's view is built again.
        bed.setType(type)

        // SoundPool.Builder and AudioAttributes need API 21. Older devices use the constructor
        // with the same 16 streams on the music stream.
        if (Build.VERSION.SDK_INT >= 21) {
            val audioAttrib = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
            // 创建SoundPool
            val builder = SoundPool.Builder();
            // 设置支持多少个多媒体
            builder.setMaxStreams(16);
            // 设置SoundPool的AudioAttributes属性
            builder.setAudioAttributes(audioAttrib);
            // 使用build方法创建SoundPool
            soundPool = builder.build()
        } else {
            soundPool = SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        }
        // 调用SoundPool的load方法加载声音文件
        // 该方法会返回一个声音的ID
        soundPool?.load(this._mActivity, R.raw.ding, 1);
        // Every hold button follows one pattern: longPressCallback sends a direction per motor
        // group, and upCallback sends 0,0,0 when the finger lifts. Head buttons move both head
        // sides together, foot buttons move only the foot, and HAndF buttons move all three.
        headUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(true, 0, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(false, UP, UP, 0)
            }
        })
        headUp.setOnClickListener {
        }
        headDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(true, 0, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(false, DOWN, DOWN, 0)
            }
        })
        footUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(true, 0, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(false, 0, 0, UP)
            }
        })

        footDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(true, 0, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(false, 0, 0, DOWN)
            }
        })
        HAndFUp.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(true, 0, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(false, UP, UP, UP)
            }
        })
        HAndFDown.setItemClickCall(object : LongPressLayout.ItemClick {
            override fun upCallback() {
                sendLongPress(true, 0, 0, 0)
            }

            override fun longPressCallback() {
                sendLongPress(false, DOWN, DOWN, DOWN)
            }
        })
        // Sends position 0 for both heads and both feet.
        lieMode.clickView {
            setMode(STOP, STOP, STOP)
        }
        memoryMode.clickView {
            L.d(TAG,"setOnLongClickListener")
            // -1 means no height has been recorded yet, and only the long press below replaces it.
            if (memoryLeftHead == -1) {
                toastshort("请先长按录入高度！")
            } else {
                (activity as SmartBedActivity).mBinder?.sendMessage(
                    BleRequest.sendLift(
                        memoryLeftHead,
                        memoryRightHead,
                        memoryLeftFoot,
                        memoryRightFoot
                    )
                )
            }
        }
        // Copies the four heights from the latest smartBeen and plays the ding as confirmation. It
        // returns true so the long press consumes the event and the tap handler does not also
        // fire. If smartBeen is null the saved values stay as they were, but the sound still
        // plays.
        memoryMode.setOnLongClickListener {
            L.d(TAG,"clickView")
            BleDataManager.instance.smartBeen?.run {
                memoryLeftHead = high1.getI()
            }
            BleDataManager.instance.smartBeen?.run {
                memoryRightHead = high2.getI()
            }
            BleDataManager.instance.smartBeen?.run {
                memoryLeftFoot = high3.getI()
            }
            BleDataManager.instance.smartBeen?.run {
                memoryRightFoot = high4.getI()
            }
            playSound()
            true
        }
        casualMode.clickView {
            // Sends the value 22 for both heads and both feet.
            setMode(22, 22, 22)
        }
        // The chosen type is drawn on the bed picture and kept in type for the next init.
        checkLayout.setSelectCallbacks {
            L.d("1231321231231", it.getS())
            bed.setType(it)
            type = it
        }


    }

    // The single foot value fills both foot slots of sendLift, so the left and right foot always
    // get the same position. Example: setMode(22,22,22) sends sendLift(22,22,22,22).
    private fun setMode(leftHead: Int, rightHead: Int, foot: Int) {
        (activity as SmartBedActivity).mBinder?.sendMessage(
            BleRequest.sendLift(
                leftHead,
                rightHead,
                foot,
                foot
            )
        )
    }

    private var soundPool: SoundPool? = null
    private var memoryLeftHead = -1;
    private var memoryRightHead = -1;
    private var memoryLeftFoot = -1;
    private var memoryRightFoot = -1;
    // Builds sendLPLift with the foot value in the second and fourth slots. For example,
    // sendLongPress(false, UP, UP, UP) sends (1,1,1,1), and footDown's hold sends (0,2,0,2). With
    // stop true the callers always pass zeros, giving (0,0,0,0).
    fun sendLongPress(stop: Boolean, leftHead: Int, rightHead: Int, foot: Int) {
        if (stop) {
            (activity as SmartBedActivity).mBinder?.sendMessage(
                BleRequest.sendLPLift(
                    leftHead,
                    foot,
                    rightHead,
                    foot
                )
            )
        } else {
            this.leftHead = leftHead
            this.rightHead = rightHead
            this.foot = foot
            (activity as SmartBedActivity).mBinder?.sendMessage(
                BleRequest.sendLPLift(
                    leftHead,
                    foot,
                    rightHead,
                    foot
                )
            )
        }

    }

    private fun playSound() {
        // Plays sound ID 1 once at full volume on both channels, with priority 0, no loop and
        // normal rate.
        soundPool?.play(1, 1f, 1f, 0, 0, 1f);
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_bedcontrol

    // This fragment uses no presenter.
    override fun createPresenter(): Any? {
        return null
    }

    private var type = 0
    // BleDataManager calls this with each new SmartBedBeen, and the four reported heights redraw
    // the bed picture in high1 to high4 order.
    private var mDataChangedListeners: (SmartBedBeen) -> Unit = { its ->
        bed.setHeight(its.high1.getI(), its.high2.getI(), its.high3.getI(), its.high4.getI())
    }

    // When visit is true and a remembered child mode is stored, its isCheck flag chooses between
    // showing the blurred background and showing the controls. In every other case the controls
    // are shown.
    fun onVisit(visit: Boolean) {
        if (visit && SharepreferenceHelper.getRememberChildMode() != null) {
            if (SharepreferenceHelper.getRememberChildMode()?.isCheck!!) {
                vagueBg.setVisibility(View.VISIBLE)
                bedll.setVisibility(View.GONE)
                bedcontrlll.setVisibility(View.GONE)
            } else {
                vagueBg.setVisibility(View.GONE)
                bedll.setVisibility(View.VISIBLE)
                bedcontrlll.setVisibility(View.VISIBLE)
            }
        } else {
            vagueBg?.setVisibility(View.GONE)
            bedll.setVisibility(View.VISIBLE)
            bedcontrlll.setVisibility(View.VISIBLE)
        }

    }

    override fun onResume() {
        super.onResume()
        // Applies the same rule as onVisit with visit true each time the fragment resumes.
        if (SharepreferenceHelper.getRememberChildMode() != null && SharepreferenceHelper.getRememberChildMode()?.isCheck!!) {
            vagueBg.setVisibility(View.VISIBLE)
            bedll.setVisibility(View.GONE)
            bedcontrlll.setVisibility(View.GONE)
        } else {
            vagueBg.setVisibility(View.GONE)
            bedll.setVisibility(View.VISIBLE)
            bedcontrlll.setVisibility(View.VISIBLE)
        }
    }

}
