/*
 * Shows a modal, non-cancelable dialog with a spinning ring and a message, and can optionally
 * close itself after a delay. The constructor inflates the layout and builds the dialog. show()
 * displays it, starts the animation and, when given a delay, schedules a Timer that calls close().
 * close() stops the animation, dismisses the dialog, drops the reference and cancels any pending
 * timer. show() must not be called after close(), because it dereferences the nulled dialog with
 * !!.
 */
package com.meltanix.bedding.update

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.runOnUiThread
import java.util.Timer
import java.util.TimerTask

class LoadingDialog(context: Context, msg: String) {

    /**
     * Kept nullable so that close() can mark the instance as finished.
     */
    private var mLoadingDialog: Dialog? = null
    private var mLoadingView  :LVCircularRing
    private var textView: TextView

    init {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.loading_dialog_view, null)// 得到加载view
        val layout = v.findViewById<View>(R.id.dialog_view) as LinearLayout?// 加载布局
        mLoadingView  = v.findViewById<View>(R.id.lv_circularring) as LVCircularRing
        textView = v.findViewById<View>(R.id.loading_text) as TextView
        textView.text = msg

        // 创建自定义样式dialog
        mLoadingDialog = Dialog(context, R.style.loading_dialog)
        // 不可以用“返回键”取消
        mLoadingDialog!!.setCancelable(false)
        // 设置布局
        mLoadingDialog!!.setContentView(
            layout,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            )
        )
    }

    fun show(times: Long? = null) {
        mLoadingDialog!!.show()
        mLoadingView.startAnim()
        // times is a delay in milliseconds; any earlier timer is cancelled first, so show(3000)
        // followed by show(1000) closes the dialog 1000 ms after the second call.
        times?.let {
            autoCloseTimer?.cancel()
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // The TimerTask runs on the Timer's own thread, so close(), which touches
                    // views, is wrapped in runOnUiThread.
                    runOnUiThread {
                        close()
                    }
                }
            }, times)
            autoCloseTimer = timer
        }
    }

    fun setTest(msg:String) {
        textView.text = msg
    }

    /**
     * Both references are nulled here, so a second call, whether from the timer or the caller,
     * does nothing.
     */
    fun close() {
        mLoadingDialog?.let {
            mLoadingView.stopAnim()
            it.dismiss()
            mLoadingDialog = null
        }
        autoCloseTimer?.let {
            it.cancel()
            autoCloseTimer = null
        }
    }

    /**
     * Holds the timer from the latest show() that was given a delay; it is null when no close is
     * pending.
     */
    private var autoCloseTimer: Timer? = null
}
