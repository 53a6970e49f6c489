/*
 * A gateway settings screen that sends light, firmware-update, voice-update and volume commands to
 * the Yaokan device whose id is in App.curDid, and then reacts to the SDK's replies. init
 * registers the activity as an SDK listener and asks for device info; the first DeviceInfo reply
 * sets up the volume seek bar. Volume changes and update starts open a LoadingDialog through
 * showProgressBar. Update and volume-result messages change the dialog's text or close it.
 * onDestroy removes the listener and closes the dialog.
 */
package com.meltanix.bedding.beddings.wifi.ykmaster

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.core.content.ContextCompat

import com.meltanix.bedding.R
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.bedding.yaokanui.App
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.transparentStatusBar
import com.dorlavex.yaokansdk.callback.YaokanSDKListener
import com.dorlavex.yaokansdk.manager.Yaokan
import com.dorlavex.yaokansdk.model.HardInfo
import com.dorlavex.yaokansdk.model.ProgressResult
import com.dorlavex.yaokansdk.model.YkMessage
import com.dorlavex.yaokansdk.model.e.MsgType
import kotlinx.android.synthetic.main.activity_ykms_setting.*

class YKMsSettingActivity : BaseActivity<Any?>(), YaokanSDKListener {
    companion object {
        fun createIntent(cxt: Context) = Intent(cxt, YKMsSettingActivity::class.java)
    }

    // Holds at most one loading dialog. showProgressBar replaces or clears it, UpdateProgress
    // rewrites its text, and onDestroy closes it.
    var dialog: LoadingDialog? = null

    override fun getRootView(): RelativeLayout = root

    override fun getLayoutId(): Int = R.layout.activity_ykms_setting
    override fun createPresenter(): Any? = null

    override fun init() {
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setTitle("网关设置")
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar(this))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener { finish() }

        // Each tap sends one command for App.curDid without opening a dialog; any replies arrive
        // through onReceiveMsg.
        clickView(openll) {
            Yaokan.instance().lightOn(App.curDid)
        }
        clickView(closell) {
            Yaokan.instance().lightOff(App.curDid)
        }
        clickView(devicell) {
            Yaokan.instance().updateDevice(App.curDid)
        }
        clickView(voicell) {
            Yaokan.instance().updateVoice(App.curDid)
        }
        voiceSb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            //停止拖动时执行
            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

            //开始拖动时执行操作
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // Runs on every change, including changes made by code such as the DeviceInfo handler,
            // because fromUser is not checked. Each change sends setVoice and opens a dialog that
            // stays until setVoiceResult arrives. Values under 10 get a leading zero, so 7 is sent
            // as "07" while 12 is sent as "12".
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                var progress1 = progress
                var str = progress.toString()
                if (progress1 < 10) {
                    str = "0${progress1}"
                }
                tv1.text = "当前音量：$str"
                L.d("fdasfasfafsa", str)
                Yaokan.instance().setVoice(App.curDid, str)
                showProgressBar(true, "设置音量中...")
            }
        })
        // The listener is added before deviceInfo is requested so that the DeviceInfo reply
        // reaches onReceiveMsg.
        Yaokan.instance().addSdkListener(this)
        Yaokan.instance().deviceInfo(App.curDid)

    }

    // Only the first DeviceInfo message sets up the seek bar; later ones are ignored while this
    // activity lives.
    private var isFirst = true

    override fun onReceiveMsg(msgType: MsgType?, ykMessage: YkMessage?) {
        when (msgType) {
            MsgType.DeviceInfo -> {
                if (isFirst) {
                    isFirst = false
                    runOnUiThread {
                        // The cast assumes the payload is a HardInfo, and voice_num must parse as
                        // an integer. Setting progress here fires onProgressChanged, which sends
                        // setVoice back to the device.
                        val data = ykMessage?.data as HardInfo
                        if (!TextUtils.isEmpty(data.voice_num)) {
                            tv1.text = data.voice_num
                            voiceSb.progress = Integer.valueOf(data.voice_num)
                        } else {
                            tv1.text = "10"
                            voiceSb.max = 20
                            voiceSb.progress = 10
                        }
                    }
                    // This runs on the calling thread right after the UI block is posted, so it
                    // may log the progress from before the update.
                    L.d("fdasfasfafsa", voiceSb.progress.toString())
                }
            }
            MsgType.UpdateStart -> {
                runOnUiThread {
                    showProgressBar(true, "固件升级中...")
                }
            }

            MsgType.UpdateProgress -> {
                // Progress for any MAC other than App.curMac is ignored. A value such as "45%" has
                // "%" removed, is parsed to 45, and is shown as "固件升级中...45".
                if (ykMessage != null && ykMessage.data != null && ykMessage.data is ProgressResult) {
                    if (App.curMac == (ykMessage.data as ProgressResult).mac) {
                        runOnUiThread {
                            if (dialog != null) {
                                dialog?.setTest("固件升级中..." + (ykMessage.data as ProgressResult).progress.replace("%", "").toInt())
                            }
                        }
                    }
                }
            }
            // The toast depends on a matching MAC, but the dialog closes for any Fail or Suc
            // message.
            MsgType.UpdateFail -> {
                getUpdate(ykMessage, "升级失败")
                runOnUiThread {
                    showProgressBar(false)
                }
            }
            MsgType.UpdateSuc -> {
                getUpdate(ykMessage, "升级成功")
                runOnUiThread {
                    showProgressBar(false)
                }
            }
            MsgType.setVoiceResult -> {
                runOnUiThread {
                    showProgressBar(false)
                }
            }
            else -> {
            }
        }
    }

    private fun getUpdate(ykMessage: YkMessage?, msg: String) {
        if (ykMessage != null && ykMessage.data != null && ykMessage.data is ProgressResult) {
            if (App.curMac == (ykMessage.data as ProgressResult).mac)
                toastShort(msg)
        }
    }

    // Removing the listener stops the SDK from delivering messages to a destroyed activity.
    override fun onDestroy() {
        super.onDestroy()
        Yaokan.instance().removeSdkListener(this)
        if (dialog != null) {
            dialog!!.close()
            dialog = null
        }
    }

    private fun showProgressBar(show: Boolean, message: String? = null) {
        if (show) {
            // Each call closes any open dialog before making a new one.
            // message must be non-null when show is true.
            dialog?.close()
            dialog = LoadingDialog(this, message!!)
            dialog!!.show(30000)
        } else {
            dialog?.close()
            dialog = null
        }
    }

}
