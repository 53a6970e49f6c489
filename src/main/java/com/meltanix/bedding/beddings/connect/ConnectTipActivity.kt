/*
 * Shows a connection guide for the device kind named by the "type" intent extra. For Bluetooth
 * kinds it also lists nearby devices found by a timed BLE scan. The activity binds to
 * MainBleService, and once the binder arrives it auto-refreshes the list; the refresh clears the
 * list and starts the scan through scanLeDevice and adapterScan. Scan callbacks filter advertised
 * names, turn each match into a BleDevice via changeData and add it to ConnectBleAdapter. A tapped
 * device is either connected through the binder or, for the band kind, looked up through the
 * presenter, whose answer arrives in getData. A connect-success status from BleDataManager closes
 * the progress dialog and opens the next screen for the connected BleType.
 */
package com.meltanix.bedding.beddings.connect

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.connect.BleDeviceNameUtil
import com.meltanix.bedding.beddings.connect.adapter.ConnectBleAdapter
import com.meltanix.bedding.beddings.connect.connect.BandV1ConnectTipImpl
import com.meltanix.bedding.beddings.connect.connect.BandV1ConnectTipPresenter
import com.meltanix.bedding.goApCon
import com.meltanix.bedding.goBandV1BleCon
import com.meltanix.bedding.goBleCon
import com.meltanix.bedding.goBrandHumanCon
import com.meltanix.bedding.goBrandSurenCon
import com.meltanix.bedding.goSelectLR
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.been.BleDevice
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BindStatueBeen
import com.meltanix.pbase.bleservice.been.BleConnectStatus
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.bleservice.been.DeviceType
import com.meltanix.pbase.extend.SquareItemDecoration
import com.meltanix.pbase.extend.bleAdapter
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class ConnectTipActivity : BaseActivity<BandV1ConnectTipPresenter>(), BandV1ConnectTipImpl {

    override fun createPresenter(): BandV1ConnectTipPresenter {
        return BandV1ConnectTipPresenter(this)
    }

    /**
     * The progress dialog opened by showProgressBar; it is null while no dialog is shown, and
     * onDestroy closes any that is still open.
     */
    var dialog: LoadingDialog? = null

    /**
     * Device kind read from the "type" intent extra in init, defaulting to 0 when the extra is
     * absent; createIntent does not set it. The scan code compares it with the literals 1, 3 and
     * 6.
     */
    var type: Int = 0


    private lateinit var adapter: ConnectBleAdapter

    /**
     * Set only in onServiceConnected, so every call through it uses ?. and does nothing until the
     * service is bound.
     */
    var mBinder: MainBleService.BleBinder? = null

    /**
     * Address of the band the user tapped, kept so getData can pass it to goBandV1BleCon after the
     * presenter replies.
     */
    private var addressStr = ""

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, ConnectTipActivity::class.java)
        }
    }

    override fun getRootView(): RelativeLayout = findViewById(R.id.root)

    /**
     * onServiceConnected triggers the first scan by auto-refreshing the list. The refresh listener
     * is attached in init through initBle, which runs before the asynchronous bind can complete.
     */
    var mConnection = object : ServiceConnection {

        override fun onServiceDisconnected(p0: ComponentName?) {}

        override fun onServiceConnected(p0: ComponentName?, pService: IBinder?) {
            mBinder = pService as MainBleService.BleBinder
            findViewById<SmartRefreshLayout>(R.id.refreshlayout).autoRefresh()
        }

    }
    /**
     * Registered with BleDataManager in init and removed in onDestroy, so the manager stops
     * calling into the activity once it is destroyed. Only BindConnectSuccess is handled, and the
     * next screen is chosen from the manager's current type rather than from the tapped item.
     * SLEEPBAND is not matched here, because the band is routed through the presenter and getData
     * instead.
     */
    private var mStatueChangedListeners =
        { status: Int?, deviceType: Int ->
            if (status == BleConnectStatus.BindConnectSuccess.status) {
                showProgressBar(false)
                val type = BleDataManager.getInstance().type
                if (type == BleType.MpeV2C5.status) {
                    goBleCon(this, BleType.MpeV2C5.status, true)
                } else if (type == BleType.MPECHAIR.status) {
                    goBleCon(this, BleType.MPECHAIR.status, true)
                } else if (type == BleType.MPECTB.status) {
                    goBleCon(this, BleType.MPECTB.status, true)
                } else if (type == BleType.MpeV3B5.status) {
                    goBleCon(this, BleType.MpeV3B5.status, true)
                } else if (type == BleType.MpeV3B6.status) {
                    goBleCon(this, BleType.MpeV3B6.status, true)
                } else if (type == BleType.MpeV2B1.status) {
                    goBleCon(this, BleType.MpeV2B1.status, true)
                }

            }
        }



    /**
     * Releases in reverse of init: closes any open dialog, unregisters the status listener and
     * unbinds the service connection.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (dialog != null) {
            dialog!!.close()
            dialog = null
        }
        BleDataManager.getInstance().removeStatueChangedListener(mStatueChangedListeners)
        unbindService(mConnection)
    }

    override fun init() {
        //设置蓝牙状态获取监听
        bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE)

        BleDataManager.getInstance().addStatueChangedListener(mStatueChangedListeners)

        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setTitleColor(ContextCompat.getColor(this, R.color.white))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setTitle("连接引导")
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setStatusBarHeight(transparentStatusBar())
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setLeftImageResource(R.drawable.icon_w_back)
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar)
            .setLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
        // Each branch picks the picture and either sets bleName and calls initBle for the scanning
        // kinds, or sets a tip text for the kinds that continue through the next button. An
        // unmatched type leaves the layout's defaults and sets up no scan list.
        this.type = intent.getIntExtra("type", 0)
        if (this.type == DeviceType.DE_MpeV2C5.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_chair)
            findViewById<TextView>(R.id.next).visibility = View.GONE;
            // bleList[6] is "MpeV2C-5S". bleName is only read by mBandScanCallback, which
            // adapterScan uses when type is 1.
            bleName = bleList[6]
            initBle()
        } else if (this.type == DeviceType.DE_SLEEPBAND.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_band)
            findViewById<TextView>(R.id.next).visibility = View.GONE;
            // bleList[0] is "M800"; [1] is "mpe_chair" and [2] is "mpe_ctob" in the two branches
            // below.
            bleName = bleList[0]
            initBle()
        } else if (this.type == DeviceType.DE_MPECHAIR.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_chair)
            bleName = bleList[1]
            initBle()
        } else if (this.type == DeviceType.DE_MPECTB.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_bed)
            findViewById<TextView>(R.id.next).visibility = View.GONE;
            bleName = bleList[2]
            initBle()
        } else if (this.type == DeviceType.DE_MASTER.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_master)
            findViewById<TextView>(R.id.tipTv).text = getString(R.string.ap_master_tip)
        } else if (this.type == DeviceType.DE_SLEEPBAND_SUREN.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_band)
            findViewById<TextView>(R.id.tipTv).text = getString(R.string.ap_brand_suren_tip)
        } else if (this.type == DeviceType.DE_HUMAN_BODY_SENSOR.status) {
            findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_device_human)
            findViewById<TextView>(R.id.tipTv).text = getString(R.string.ap_brand_suren_tip)
        }

        // The next button is hidden for three of the scanning kinds. It stays visible for
        // DE_MPECHAIR, which no branch below handles, so a tap does nothing for that kind.
        clickView(findViewById<TextView>(R.id.next)) {
            if (type == DeviceType.DE_MASTER.status) {
                goApCon(DeviceType.DE_MASTER.status, true)
            } else if (type == DeviceType.DE_SLEEPBAND_SUREN.status) {
                goBrandSurenCon(
                    true
                )
            } else if (type == DeviceType.DE_HUMAN_BODY_SENSOR.status) {
                goBrandHumanCon(
                    true
                )
            } else if (type == DeviceType.DE_MpeV2C5.status) {
                goApCon(DeviceType.DE_MASTER.status, true)
            }

        }

    }







    /**
     * Wires the pull-to-refresh list. Every refresh empties the adapter and calls
     * scanLeDevice(true), and auto-load-more is turned off. This is also the only place `adapter`
     * is assigned, so the scan code relies on initBle having run.
     */
    private fun initBle() {
        findViewById<TextView>(R.id.tipTv).text = getString(R.string.ble_all_tip)
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).setEnableAutoLoadmore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshlayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(p0: RefreshLayout) {
                    adapter.setData(ArrayList())
                    scanLeDevice(true)
                }
            })
        val layoutManager = LinearLayoutManager(this)
        //RecycleView 初始化设置
        findViewById<RecyclerView>(R.id.recycleView)
            ?.addItemDecoration(SquareItemDecoration(dp2px(8f, this)))
        findViewById<RecyclerView>(R.id.recycleView)?.layoutManager = layoutManager
        adapter = ConnectBleAdapter(this).apply {
            // Six BleTypes connect directly through the binder with the same trailing arguments.
            // SLEEPBAND instead asks the presenter about the name and remembers the address. Any
            // other type, including the -1 that changeData gives unknown names, shows a toast and
            // returns before the progress dialog opens.
            seamItemClick { name, address, type1 ->
                when (type1) {
                    BleType.MpeV2C5.status -> {
                        mBinder?.connectAddress(address, BleType.MpeV2C5.status, 0, true)
                    }
                    BleType.MPECHAIR.status -> {
                        mBinder?.connectAddress(address, BleType.MPECHAIR.status, 0, true)
                    }
                    BleType.MPECTB.status -> {
                        mBinder?.connectAddress(address, BleType.MPECTB.status, 0, true)
                    }
                    BleType.MpeV3B5.status -> {
                        mBinder?.connectAddress(address, BleType.MpeV3B5.status, 0, true)
                    }
                    BleType.MpeV3B6.status -> {
                        mBinder?.connectAddress(address, BleType.MpeV3B6.status, 0, true)
                    }
                    BleType.MpeV2B1.status -> {
                        mBinder?.connectAddress(address, BleType.MpeV2B1.status, 0, true)
                    }
                    BleType.SLEEPBAND.status -> {
                        presenter?.getInfo(name)
                        addressStr = address
                    }
                    else -> {
                        toastShort("不支持该设备！")
                        return@seamItemClick
                    }
                }
                // Reached for every supported type, so a connecting dialog is shown until the
                // status listener or showProgressBar(false) closes it.
                showProgressBar(true, "连接中...")
            }
        }
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
    }

    /**
     * Checks run in order: no Bluetooth feature shows the empty state and ends the refresh, no
     * binder returns silently, and a disabled adapter is switched on. The method gives up only
     * when enable() also returns false.
     */
    private fun scanLeDevice(enable: Boolean) {
        val mPackageManager = packageManager

        //扫蓝牙外围设备
        if (mPackageManager != null && !mPackageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            findViewById<MultipleStatusView>(R.id.statueview)?.showEmpty()
            toastShort("当前设备不支持蓝牙功能！")
            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(true)
            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
            return
        }
        val bleAdapter = (mBinder?.bleAdapter) ?: return

        //蓝牙未开启
        if (!bleAdapter.isEnabled && !bleAdapter.enable()) {

            findViewById<MultipleStatusView>(R.id.statueview)?.showEmpty()

            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(true)
            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
            return
        }
        // Both delays start together. The scan starts after 4 s and stops at 12 s, so it runs for
        // about 8 s. Stopping also picks the content or empty view by whether any device was
        // added.
        if (enable) {
            runOnUiThreadDelayed(12000L) {
                adapterScan(false);
                if (adapter.getList().size > 0) {
                    findViewById<MultipleStatusView>(R.id.statueview)?.showContent()
                } else {
                    findViewById<MultipleStatusView>(R.id.statueview)?.showEmpty()
                }
            }
            runOnUiThreadDelayed(4000) {
                adapterScan(true);
            }
        } else {
            adapterScan(false)
        }
    }

    /**
     * Starting clears the list again and locks pull-to-refresh so a second scan cannot overlap;
     * stopping unlocks it and ends the refresh animation. Type 1 uses the legacy callback that
     * filters by bleName. Other types use mBedScanCallback through the API that matches the object
     * built for this SDK level.
     */
    private fun adapterScan(scan: Boolean) {
        if (scan) {
            adapter.cleanList()
            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(false)
            if (type == 1) {
                mBinder?.bleAdapter?.startLeScan(mBandScanCallback)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBinder?.bleAdapter?.bluetoothLeScanner?.startScan(
                        mBedScanCallback as ScanCallback
                    )//安卓5.0
                } else {
                    mBinder?.bleAdapter?.startLeScan(
                        mBedScanCallback as BluetoothAdapter.LeScanCallback
                    )
                }
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(true)
            findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
            if (type == 1) {
                mBinder?.bleAdapter?.stopLeScan(mBandScanCallback)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//安卓5.0
                    mBinder?.bleAdapter?.bluetoothLeScanner?.stopScan(
                        mBedScanCallback as ScanCallback
                    )
                } else {
                    mBinder?.bleAdapter?.stopLeScan(mBedScanCallback as BluetoothAdapter.LeScanCallback)
                }
            }
        }
    }

    /**
     * Name prefixes indexed by init; the order of entries is relied on there.
     */
    private val bleList: ArrayList<String> = arrayListOf(
        "M800", "mpe_chair", "mpe_ctob", "MpeV3B-5", "MpeV3B-6", "MpeV2B-1", "MpeV2C-5S"
    )

    private var bleName: String = ""

    private val mBandScanCallback: BluetoothAdapter.LeScanCallback =
        object : BluetoothAdapter.LeScanCallback {
            override fun onLeScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
                try {
                    // The name comes from parsing the raw scan record, not from
                    // BluetoothDevice.name. Any exception in parsing or conversion is caught and
                    // the result is dropped.
                    val name = BleDeviceNameUtil.getBleDeviceName(0xff, scanRecord)
                    L.d("Hdsfdsfdsf",name)
                    // startsWith(bleName) with an empty bleName accepts every name; bleName is set
                    // only in init for the scanning kinds.
                    if (name.startsWith(bleName)) {
                        findViewById<MultipleStatusView>(R.id.statueview)?.showContent()
                        val bleDevice = changeData(device, rssi, name)
                        if (bleDevice != null) {
                            adapter.addData(bleDevice)
                        }
                    }
                } catch (e: Exception) {
                }
            }

        }

    /**
     * Built once, when the activity is constructed, as a ScanCallback on API 21 and above,
     * otherwise as a LeScanCallback. That is why it is typed Any and cast at each use. Both forms
     * read `type` at callback time and add devices only for types 3 and 6.
     */
    private val mBedScanCallback: Any =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) object : ScanCallback() {//安卓5.0
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)
                if (result != null) {
                    val device = result.device
                    // Type 3 accepts "mpe_ctob", any "MpeV3" or "MpeV2B" prefix, or a name
                    // containing "MpeV2L-2S". For example, "MpeV3B-1..." passes this filter, but
                    // changeData returns null for it, so it is never added.
                    if (type == 3) {
                        if (device == null || device.name == null || device.name.isEmpty()) return
                        L.d("HomeFragment", device.name)
                        if (device.name.startsWith("mpe_ctob")||device.name.startsWith("MpeV3")||device.name.startsWith("MpeV2B")||device.name.contains("MpeV2L-2S")
                        ) {
                            findViewById<MultipleStatusView>(R.id.statueview)?.showContent()
                            val bleDevice = changeData(device, result.rssi, device.name)
                            if (bleDevice != null) {
                                adapter.addData(bleDevice)
                            }
                        }
                    } else if (type == 6) {
                        if (device == null || device.name == null || device.name.isEmpty()) return
                        L.d("HomeFragment", device.name)
                        if (device.name.startsWith("MpeV2C")) {
                            findViewById<MultipleStatusView>(R.id.statueview)?.showContent()
                            val bleDevice = changeData(device, result.rssi, device.name)
                            if (bleDevice != null) {
                                adapter.addData(bleDevice)
                            }
                        }
                    }
                }
            }
        }
        else
            object : BluetoothAdapter.LeScanCallback {
                /**
                 * Same filtering as the ScanCallback branch above, with rssi taken from the
                 * callback argument instead of the ScanResult.
                 */
                override fun onLeScan(
                    device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?
                ) {
                    if (type == 3) {
                        if (device == null || device.name == null || device.name.isEmpty()) return
                        L.d("HomeFragment", device.name)
                        if (device.name.startsWith("mpe_ctob")||device.name.startsWith("MpeV3")||device.name.startsWith("MpeV2B")||device.name.contains("MpeV2L-2S")) {
                            findViewById<MultipleStatusView>(R.id.statueview)?.showContent()
                            val bleDevice = changeData(device, rssi, device.name)
                            if (bleDevice != null) {
                                adapter.addData(bleDevice)
                            }
                        }
                    } else if (type == 6) {
                        if (device == null || device.name == null || device.name.isEmpty()) return
                        L.d("HomeFragment", device.name)
                        if (device.name.startsWith("MpeV2C")) {
                            findViewById<MultipleStatusView>(R.id.statueview)?.showContent()
                            val bleDevice = changeData(device, rssi, device.name)
                            if (bleDevice != null) {
                                adapter.addData(bleDevice)
                            }
                        }
                    }
                }
            }

    /**
     * 数据转换
     */
    fun changeData(
        device: BluetoothDevice, rssi: Int, name: String
    ): BleDevice? {
        // The first match wins, so order matters: "MpeV2L-2S" and "MpeV2B-3" both map to MpeV2B1.
        // For example, "MpeV3B-5 A1" passes the earlier tests and gets MpeV3B5. An unmatched name
        // is only logged and keeps type -1.
        var type = -1
        if (name.contains("MpeV2L-2S")) {
            type = BleType.MpeV2B1.status
        } else if (name.contains("MpeV2C-5S")) {
            type = BleType.MpeV2C5.status
        } else if (name.contains("mpe_chair")) {
            type = BleType.MPECHAIR.status
        } else if (name.contains("mpe_ctob")) {
            type = BleType.MPECTB.status
        } else if (name.contains("M800")) {
            type = BleType.SLEEPBAND.status
        } else if (name.contains("MpeV3B-5")) {
            type = BleType.MpeV3B5.status
        } else if (name.contains("MpeV3B-6")) {
            type = BleType.MpeV3B6.status
        } else if (name.contains("MpeV2B-3")) {
            type = BleType.MpeV2B1.status
        } else if (name.contains("MpeV3B-1")) {
            // Returning null here is what makes the scan callbacks skip these devices.
            return null
        } else {
            L.d("messagessssss", name)
        }

        // A name saved for the same address takes precedence over the advertised one; otherwise a
        // BleDevice is built from the scanned name, address, bond state and type.
        var bleBeens = getBleBeens(device, type, rssi)
        if (bleBeens == null) {
            bleBeens = BleDevice(
                name, rssi, device.address, device.bondState, type
            )
        }
        return bleBeens
    }


    //按地址查找本地保存的设备名称
    private fun getBleBeens(
        device: BluetoothDevice, type: Int, rssi: Int
    ): BleDevice? {
        // Returns a device for the first saved entry whose address equals the scanned one. It
        // passes the saved name in two positions with null between them, and returns null when the
        // list is null or has no match.
        val list = SharepreferenceHelper.getBleNameList()
        if (list != null) {
            for (bean in list) {
                if (bean.address == device.address) {
                    return BleDevice(
                        bean.name,
                        rssi,
                        device.address,
                        device.bondState,
                        type,
                        null,
                        bean.name
                    )
                }
            }
        }
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_tip
    }

    /**
     * Presenter callback for the band path started by an item tap. When wifiStatus is 1 it opens
     * the left/right selection with the returned ids; any other value goes to the band Bluetooth
     * connect screen with the current type and the tapped address.
     */
    override fun getData(data: BindStatueBeen) {
        if (data.wifiStatus == 1) {
            goSelectLR(
                data.deviceCiphertextId, data.left, data.right, true
            )
        } else {
            goBandV1BleCon(type, addressStr, true)
        }
    }

    /**
     * Showing requires a non-null text, because of the `!!`, and replaces `dialog` without closing
     * a previous one. Hiding closes and clears it, and does nothing when no dialog is open.
     */
    private fun showProgressBar(show: Boolean, text: String? = null) {
        if (show) {
            dialog = LoadingDialog(this@ConnectTipActivity, text!!)
            dialog?.show(3000)
        } else {
            dialog?.close()
            dialog = null
        }
    }
}
