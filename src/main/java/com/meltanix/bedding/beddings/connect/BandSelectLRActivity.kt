/*
 * Lets the user pick the left or right side of a mattress and binds the device named in the intent
 * extras to that side. The extras drive the screen: "left" or "right" equal to 1 relabel that side
 * as occupied, and a missing "series" falls back to "MATTRESS". The chosen side is kept in
 * lrSelect, and the confirm button passes it with the device id and series to
 * BandSelectLRPresenter.bindMac. The presenter's answer comes back through bandSuccees, which
 * closes the screen after a delay, or bandFail, which only shows a toast.
 */
package com.meltanix.bedding.beddings.connect

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar

/**
 * 选择床垫左右侧并绑定设备
 */
class BandSelectLRActivity : BaseActivity<BandSelectLRPresenter>(), BandSelectLRImpl {
    override fun getRootView(): RelativeLayout
        = findViewById(R.id.root)

    override fun createPresenter(): BandSelectLRPresenter = BandSelectLRPresenter(this)
    /**
     * The chosen side, sent to the presenter as leftRight: 0 means left, the default, and 1 means
     * right.
     */
    private var lrSelect = 0
    override fun init() {
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setTitle("选择您的床垫")
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setStatusBarHeight(transparentStatusBar(this))
        // 返回键
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setLeftImageResource(R.drawable.ic_back)
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setLeftClickListener {
            finish()
        }

        // A missing extra leaves this null; binding is then reported as failed instead of sent.
        val deviceId = intent.getStringExtra("deviceId")
        val left = intent.getIntExtra("left", 0)
        val right = intent.getIntExtra("right", 0)
        val series = intent.getStringExtra("series") ?: "MATTRESS"
        // Only the label changes for an occupied side; the click handlers below still let it be
        // selected and sent.
        if (left == 1) {
            findViewById<TextView>(R.id.leftTv).text = "左侧（已占用）"
        }
        if (right == 1) {
            findViewById<TextView>(R.id.rightTv).text = "右侧（已占用）"
        }
        clickView(findViewById<TextView>(R.id.success)) {
            if (deviceId != null) presenter?.bindMac(deviceId, lrSelect, series) else bandFail()
        }

        // Left starts selected so that the highlighted view matches lrSelect's initial value of 0.
        findViewById<View>(R.id.leftSelect).isSelected = true
        clickView(findViewById<View>(R.id.leftSelect)) {
            findViewById<View>(R.id.leftSelect).isSelected = true
            findViewById<View>(R.id.rightSelect).isSelected = false
            lrSelect = 0
        }
        clickView(findViewById<View>(R.id.rightSelect)) {
            findViewById<View>(R.id.leftSelect).isSelected = false
            findViewById<View>(R.id.rightSelect).isSelected = true
            lrSelect = 1
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_band_selectlr
    }

    override fun bandSuccees() {
        toastShort("绑定成功！")
        // Closing waits 2000 in runOnUiThreadDelayed instead of finishing at once, so the success
        // toast first appears over this screen.
        runOnUiThreadDelayed(2000) {
            finish()
        }
    }

    /**
     * Reached from the presenter and also directly when deviceId is null; the screen stays open,
     * so the user can tap confirm again.
     */
    override fun bandFail() {
        toastShort("绑定失败！")
    }

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BandSelectLRActivity::class.java)
        }
    }
}
