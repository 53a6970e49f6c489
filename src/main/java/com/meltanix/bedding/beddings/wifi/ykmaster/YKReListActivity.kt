/*
 * Shows the remote controls stored for App.curMac in a three-column grid, under a title bar with a
 * back arrow that closes the screen and an add icon that opens SelectDeviceActivity. Each load
 * goes through the pull-to-refresh listener, which calls getListData. That method reads the list
 * synchronously from the Yaokan SDK into rcList, passes it to the adapter and switches the status
 * view between content and empty. init ends with an automatic refresh, and onResume starts another
 * one. Tapping a tile opens RcActivity with that remote's uuid.
 */
package com.meltanix.bedding.beddings.wifi.ykmaster

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.wifi.ykmaster.adapter.YKReAdapter
import com.meltanix.bedding.yaokanui.App
import com.meltanix.bedding.yaokanui.RcActivity
import com.meltanix.bedding.yaokanui.SelectDeviceActivity
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.extend.screenWidth
import com.meltanix.pbase.extend.transparentStatusBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.dorlavex.yaokansdk.manager.Yaokan
import com.dorlavex.yaokansdk.model.RemoteCtrl

class YKReListActivity : BaseActivity<Any>() {

    companion object {
        fun createIntent(cxt: Context) = Intent(cxt, YKReListActivity::class.java)
    }

    override fun getLayoutId() = R.layout.activity_ykre_list

    override fun getRootView(): LinearLayout = findViewById(R.id.root)

    override fun createPresenter(): Any? = null

    private lateinit var adapter: YKReAdapter
    /**
     * After setData the adapter holds this same list instance, so clearing or filling it here
     * changes what the adapter reads.
     */
    private val rcList = mutableListOf<RemoteCtrl>()

    override fun init() {
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.white_text_color))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setTitle("遥控器列表")
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar())
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setLeftClickListener { finish() }
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).addAction(object : TitleBar.Action {
            override fun performAction(view: View?) {
                val intent = Intent(this@YKReListActivity, SelectDeviceActivity::class.java)
                // isRf is true only when App.curRf equals the string "1". A null or any other
                // value gives false.
                intent.putExtra("isRf", "1"== App.curRf)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }

            override fun getText(): String {
                return ""
            }

            override fun getDrawable(): Int {
                return R.drawable.ic_home_w_add
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshlayout).setEnableAutoLoadmore(false)
        // The load runs on the calling thread, so getListData has finished before the header is
        // told to close.
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshListener {
            getListData()
            //刷新成功回调
            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh(2000)
        }

        // The three columns match the adapter's tile width, which is a third of the screen width
        // minus 30dp.
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = GridLayoutManager(this, 3)
        adapter = YKReAdapter(this, screenWidth)
        adapter.seamItemClick {
            val intent = Intent(this, RcActivity::class.java)
            intent.putExtra("uuid", it)
            startActivity(intent)
        }
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
        // autoRefresh fires the listener set above, so the first load also goes through
        // getListData.
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).autoRefresh()
    }

    private fun getListData() {
        // A null result and an empty list are handled the same way: both show the empty state.
        val datas = Yaokan.instance().getRcList(App.curMac)
        rcList.clear()
        if (datas != null && datas.size > 0) {
            rcList.addAll(datas)
            adapter.setData(rcList)
            findViewById<MultipleStatusView>(R.id.statueview).showContent()
        } else {
            findViewById<MultipleStatusView>(R.id.statueview).showEmpty()
        }
    }

    /**
     * Reloading on each resume picks up remotes added after returning from SelectDeviceActivity or
     * RcActivity.
     */
    override fun onResume() {
        super.onResume()
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).autoRefresh()
    }
}
