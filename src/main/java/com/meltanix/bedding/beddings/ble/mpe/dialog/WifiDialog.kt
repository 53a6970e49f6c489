/*
 * Lists the SSIDs from the device's latest Wi‑Fi scan in a centered, full-width dialog and passes
 * the tapped SSID to callback. init registers a receiver for scan-result broadcasts, fills the
 * list once and makes pull-to-refresh start a new scan. Each successful broadcast refills the same
 * list and redraws it, and dismiss unregisters the receiver that init registered.
 */
package com.meltanix.bedding.beddings.ble.mpe.dialog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.util.Log
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.adapter.WifiAdapter
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.BaseDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class WifiDialog(var cxt: Context, var callback: (String) -> Unit) : BaseDialog(true, cxt) {


    private val TAG = javaClass.simpleName

    /**
     * 用于存储wifi列表字符串
     */
    private var wifiListString  = mutableListOf<String>()

    /**
     * 用于获取WifiManager。
     */
    private val wifiManager = cxt.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private lateinit var adapter: WifiAdapter

    /**
     * The list is filled before the adapter receives it, so results from an earlier scan show at
     * once without waiting for a broadcast.
     */
    override fun init() {
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        context.registerReceiver(wifiScanReceiver, intentFilter)
        getWifiList()
        // Pulling down only requests a scan; the list changes and the spinner stops in
        // wifiScanReceiver when the results broadcast arrives.
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshListener { wifiManager.startScan() }
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).setEnableLoadmore(false)
        adapter = WifiAdapter(context).apply {
            this.setItemClickCallback { this@WifiDialog.callback(it) }
        }
        adapter.setData(wifiListString)
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(context)

        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
    }

    /**
     * 获取wifi列表
     */
    fun getWifiList() {
        //清空之前存储的数据
        wifiListString.clear()
        //负责过滤重复的SSID。
        val set = HashSet<String>()
        // With Wi‑Fi off the list stays empty after the clear above.
        if (wifiManager.isWifiEnabled) {
            Log.e(TAG, " wifi 打开")
            val scanResults = wifiManager.scanResults
            if (!scanResults.isNullOrEmpty()) {
                for (i in 0 until scanResults.size) {
                    val scanResult = scanResults[i]
                    // Empty SSIDs are dropped, and set.add returns false for a name already seen,
                    // so results "Home", "", "Home", "Office" give ["Home", "Office"] in scan
                    // order.
                    if (scanResult.SSID.length > 0 && set.add(scanResult.SSID)) {
                        wifiListString.add(scanResult.SSID)
                    }
                }
            } else {
                Log.e(TAG, "非常遗憾搜索不到wifi")
            }
        } else {
            Log.e(TAG, " wifi 关闭")
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_wifi

    override fun setGravity(): Int =  Gravity.CENTER
    /**
     * 用于接收wifi信息的广播。
     */
    private val intentFilter = IntentFilter()


    private val wifiScanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //检查是否成功获取WiFi信息。
            //intent 是一个 Intent 对象，包含了广播的信息。
            //"resultsUpdated" 是 Intent 中的 extra 数据的键，用于判断是否成功获取了 WiFi 信息。
            //getBooleanExtra 方法的第一个参数是键，第二个参数是默认值（如果没有找到对应的键，将返回默认值）。
            val success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
            // The extra is false when the scan did not complete, for example when requests are
            // throttled; the old list is then kept and only the refresh animation ends.
            if (success) {
                //刷新数据
                getWifiList()
                // getWifiList changes the list in place, so the adapter must be told to redraw;
                // finishRefresh(1000) ends the pull animation after one second.
                adapter.notifyDataSetChanged()
                findViewById<SmartRefreshLayout>(R.id.refreshlayout).finishRefresh(1000)
            } else {
                //刷新太频繁
                (cxt as BaseActivity<*>).toastShort("刷新太频繁,请稍候再试!")
                findViewById<SmartRefreshLayout>(R.id.refreshlayout).finishRefresh()
            }
        }
    }



    override fun dismiss() {
        super.dismiss()
        // Without this, the receiver would keep getting scan broadcasts and touching this dialog's
        // views after it is gone.
        context.unregisterReceiver(wifiScanReceiver)
    }


    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }


}
