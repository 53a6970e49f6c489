/*
 * Wraps a plain Dialog holding one text message. The constructor inflates the layout and builds
 * the dialog. show displays it and can start a timer that closes it automatically. close dismisses
 * it and cancels the timer. close leaves the dialog reference null, so show must not follow close
 * on the same instance.
 */
package com.meltanix.bedding.beddings.ble.mpe.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.runOnUiThread
import java.util.Timer
import java.util.TimerTask

/**
 * 显示提示文字的弹窗，可在指定时间后自动关闭
 */
class MessageDialog(context: Context, msg: String) {
    private var mLoadingDialog: Dialog? = null
    private val textView: TextView

    init {
        // 首先得到整个View
        val view = LayoutInflater.from(context).inflate(R.layout.message_dialog_view, null)
        // 获取整个布局
        val layout = view.findViewById<LinearLayout>(R.id.dialog_view)
        // 提示文字
        textView = view.findViewById<TextView>(com.meltanix.pbase.R.id.message).apply { text = msg }
        // 创建自定义样式的Dialog
        mLoadingDialog = Dialog(context, R.style.loading_dialog)
        mLoadingDialog!!.setCancelable(false)// 必须设置，点击不会取消，不设置点击空白处会关闭弹窗
        // 设置布局，在创建一份 且设置全局的layout的宽高
        mLoadingDialog!!.setContentView(
            layout, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
    }

    // 定时关闭弹窗的计时器
    private var reConnectDisposable: Timer? = null
    /**
     * times is a delay in milliseconds; when it is null, the dialog stays until close() is called.
     * Any earlier timer is cancelled first, so a stale delay cannot close the dialog too soon. The
     * task runs on the Timer's background thread, hence runOnUiThread, where l receives true
     * before close runs. For example, show(3000) { } fires about three seconds later.
     */
    fun show(times: Long? = null, l:(Boolean)->Unit) {
        mLoadingDialog!!.show()
        if (times != null) {
            reConnectDisposable?.cancel()
            reConnectDisposable = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            l.invoke(true)
                            close()
                        }
                    }
                }, times)
            }
        }
    }
    /**
     * Same as the callback variant, with no notification when the timer closes the dialog.
     */
    fun show(times: Long? = null) {
        mLoadingDialog!!.show()
        if (times != null) {
            reConnectDisposable?.cancel()
            reConnectDisposable = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            close()
                        }
                    }
                }, times)
            }
        }
    }
    fun setTest(msg: String){
        textView.text = msg
    }
    /**
     * A repeated call only cancels a timer that is already null.
     */
    fun close() {
        if (mLoadingDialog != null) {
            mLoadingDialog!!.dismiss()
            mLoadingDialog = null
        }
        reConnectDisposable?.cancel()
        reConnectDisposable = null
    }
}
