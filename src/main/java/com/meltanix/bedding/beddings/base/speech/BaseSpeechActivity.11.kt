package com.meltanix.bedding.beddings.base.speech

import android.content.pm.PackageManager
import android.media.SoundPool
import android.os.Build
import com.meltanix.bedding.R
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class BaseSpeechActivity<P> : BaseActivity<P>() {

    companion object {
        private const val PERMISSION_RECORD_AUDIO_REQUEST_CODE = 12
    }

    private var soundPool: SoundPool? = null

    private lateinit var limosList: ArrayList<Int>
    private lateinit var chairList: ArrayList<Int>
    private lateinit var bedList: ArrayList<Int>

    private lateinit var mpeChairList: ArrayList<Int>

    private lateinit var mpeBedList: ArrayList<Int>

    private lateinit var mpeCTBList: ArrayList<Int>

    var dialog: LoadingDialog? = null

    /**
     * Picks the sound list from the current BLE device type and plays the entry at position. The
     * position must be in range for that list, and the list must already be initialized, or this
     * throws. Types not listed play nothing, and nothing plays while soundPool is null.
     */
    fun playSound(position: Int) {
        //播放提示音
        when (BleDataManager.getInstance().type) {
            BleType.LIMOS.status,
            BleType.HJ001.status,
            BleType.HJ012.status,
            BleType.HJ006.status -> soundPool?.play(
                limosList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.SmartChair.status, BleType.HJ008.status -> soundPool?.play(
                chairList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.SmartBed.status -> soundPool?.play(
                bedList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MPECHAIR.status, BleType.MpeV2C4.status, BleType.MpeV2C3.status,
            BleType.MpeV3C5.status, BleType.MpeV3C1.status, BleType.MpeV2C5.status -> soundPool?.play(
                mpeChairList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MPEBED.status -> soundPool?.play(
                mpeBedList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MPECTB.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            // These V2/V3 bed and chair types reuse the same sounds as MPECTB.
            BleType.MpeV3B5.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MpeV3B6.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MpeV2B1.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MpeV2B2.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MpeV3B1.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )
            BleType.MpeV2C11.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )

            BleType.MpeV2C21.status -> soundPool?.play(
                mpeCTBList[position], 1F, 1F, 0, 0, 1F
            )

        }
    }

    /**
     * Pauses all streams before releasing the pool, then closes any loading dialog so it does not
     * outlive the activity.
     */
    private fun releaseSoundPool() {
        //播放资源暂停
        soundPool?.autoPause()
        //资源释放
        soundPool?.release()
        dialog?.close()
        dialog = null
    }

    private fun showProgressBar(isShow: Boolean, message: String? = null) {
        if (isShow) {
            // message must be non-null when isShow is true, or the !! throws.
            dialog = LoadingDialog(this, message!!)
            dialog?.show(2000)
        } else {
            dialog?.close()
            dialog = null
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // The audio service is started only when this request code matches and the first result is
        // a grant. An empty result array or any other outcome falls through to the denial branch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //判断是否有响应的权限
        if (requestCode == PERMISSION_RECORD_AUDIO_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //表示同意，执行相应的操作
            val intent = SpeechBaseService.createIntent(this)
            // Type 0 is passed to the speech service as the start mode.
            intent.putExtra("type", 0)
            // startForegroundService is only available from API 26 (O); on older versions the
            // service is started with startService instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else startService(intent)
        } else {
            //表示拒绝，执行相应的操作
            toastShort("语音控制需要收音权限，请到设置-应用设置-应用管理-搜索'智能寝具',手动开启录音权限！")
            // On denial the refresh control is re-enabled and its pending refresh is finished, so
            // the pull-to-refresh does not stay stuck. findViewById may return null if the layout
            // has no refreshlayout view, hence the safe calls.
            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(true)
            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
        }
    }

    /**
     * 初始化BLE
     */
    protected abstract fun bleInit(mBinder: MainBleService.BleBinder)

    /**
     * 语音特殊指令UI改变
     */
    protected open fun handleMPEUi(gear: Int?) {

    }

    protected open fun handleBedUi(gear: Int) {

    }

    protected open fun handleBedUi(left: Int, right: Int) {

    }

    protected open fun handleMPEUi(left: Int?, right: Int?) {

    }

    protected open fun musicChange(play: Boolean) {

    }


    protected open fun handleMPEMusic(model: Byte) {

    }
}
