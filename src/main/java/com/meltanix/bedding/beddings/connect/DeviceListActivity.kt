/*
 * Shows the device types that can be added as a three-column grid and routes each tapped item
 * onward. The screen has no presenter. init styles the title bar, wires its back button to close
 * the screen, and then attaches a DeviceAdapter built with the screen width to the RecyclerView.
 * The value the adapter passes to its click callback decides what happens: 2 only shows a
 * not-yet-available toast, and any other value is handed to goDeTip together with true.
 */
package com.meltanix.bedding.beddings.connect

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.connect.adapter.DeviceAdapter
import com.meltanix.bedding.goDeTip
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.transparentStatusBar

/**
 * 添加设备列表
 */
class DeviceListActivity : BaseActivity<Any>() {
    override fun getRootView(): RelativeLayout
        = findViewById(R.id.root)

    /**
     * Returning null means no presenter is created, and nothing in this screen uses one.
     */
    override fun createPresenter(): Any? = null

    /**
     * Assigned in init before it is attached to the list, so it must not be read before init has
     * run.
     */
    private lateinit var adapter: DeviceAdapter
    override fun init() {
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.white))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setTitle("添加设备")
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setStatusBarHeight(transparentStatusBar(this))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setLeftImageResource(R.drawable.icon_w_back)
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setLeftClickListener {
            finish()
        }
        // The grid has three columns, and the adapter below receives the full screen width.
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = GridLayoutManager(this, 3)
        adapter = DeviceAdapter(this, getScreenWidth(this))
        adapter.seamItemClick {
            // The clicked value is compared directly with 2, so that item never opens. Every other
            // value, for example 0 or 1, goes unchanged to goDeTip with true as its second
            // argument.
            if (it == 2) {
                toastShort("设备正在全力开发中，敬请期待！")
            } else {
                goDeTip(it, true)
            }
        }
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_list
    }

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, DeviceListActivity::class.java)
        }
    }
}
