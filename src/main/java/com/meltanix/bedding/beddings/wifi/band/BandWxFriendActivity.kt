/*
 * Shows the people linked to a device, which arrives as the "deviceId" extra, and lets the user
 * remove one. init asks BandWxFriendPresenter for the list, and the presenter calls
 * getinfoSuccess, which fills the adapter or shows the empty state. Tapping a row stores its id in
 * tempId and opens a confirm dialog. Confirming calls deleate, and deleateSuccess reloads the
 * list.
 */
package com.meltanix.bedding.beddings.wifi.band

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.widget.dialog.TipDialog
import com.meltanix.bedding.beddings.wifi.band.adapter.BandPersonAdapter
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.been.BandConnectPersion
import com.meltanix.pbase.extend.SquareItemDecoration
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.transparentStatusBar
import kotlinx.android.synthetic.main.activity_bind_friend.*
import kotlinx.android.synthetic.main.layout_title_bar.view.*

class BandWxFriendActivity : BaseActivity<BandWxFriendPresenter>(), BandWxFriendImpl {

    override fun createPresenter(): BandWxFriendPresenter {
        return BandWxFriendPresenter(this)
    }

    private lateinit var deviceId: String
    private lateinit var adapter: BandPersonAdapter

    override fun getRootView(): LinearLayout {
        return root
    }

    override fun init() {
        // Read once here; the reloads after a refresh or a delete reuse this value.
        deviceId = intent.getStringExtra("deviceId").toString()
        getPresenter()?.getList(deviceId)
        toolbarLayout.titleBar.setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.titleBar.title = getString(R.string.band_report_setting_friend_title)
        toolbarLayout.titleBar.setStatusBarHeight(transparentStatusBar(this))
        toolbarLayout.titleBar.setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.titleBar.setLeftClickListener(View.OnClickListener { finish() })//返回
        refreshlayout.setEnableAutoLoadmore(false)
        // Pull-to-refresh clears the adapter first, so old rows don't stay visible while the new
        // request runs. The refresh indicator closes on a 2000 ms delay whatever the request
        // returns.
        refreshlayout.setOnRefreshListener {
            adapter.setData(mutableListOf())
            getPresenter()?.getList(deviceId)
            refreshlayout?.finishRefresh(2000)
        }
        //初始化Adapter
        val layoutManager = LinearLayoutManager(this@BandWxFriendActivity)
        recycleView?.addItemDecoration(SquareItemDecoration(8f.dp2px(this@BandWxFriendActivity)))
        recycleView?.layoutManager = layoutManager
        adapter = BandPersonAdapter(this@BandWxFriendActivity)
        // The dialog is created a few lines below, but this click can only fire after init has
        // returned, by which time the dialog exists.
        adapter.seamItemClick { id ->
            tempId = id
            tipDialog1.show()
        }
        recycleView.adapter = adapter
        // One dialog serves every row: its callback reads tempId when confirmed, so it deletes
        // whichever row was tapped last.
        tipDialog1 = TipDialog(this, getString(R.string.band_report_setting_friend_delete)).apply {
            setNickClickCallback {
                getPresenter()?.deleate("MATTRESS", tempId)
                tipDialog1.dismiss()
            }
        }
    }

    private lateinit var tipDialog1: TipDialog
    private lateinit var tempId: String

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_friend
    }

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, BandWxFriendActivity::class.java)
        }
    }


    /**
     * 得到好友列表
     * */
    override fun getinfoSuccess(info: MutableList<BandConnectPersion>) {
        // An empty list only switches to the empty view and leaves the adapter as it is.
        if (info.size == 0) {
            statueview.showEmpty()
        } else {
            adapter.setData(info)
            statueview.showContent()
        }
    }

    /**
     * 删除好友
     * */
    override fun deleateSuccess() {
        toastShort(getString(R.string.band_report_setting_friend_delete_success))
        // Reloads from the server rather than removing the row locally.
        getPresenter()?.getList(deviceId)
    }

}
