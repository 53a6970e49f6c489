/*
 * Finds nearby Bluetooth LE beds and chairs, lists them in a grid, connects to the one the user
 * taps, and opens the matching device screen once the connection succeeds. A pull-to-refresh or a
 * granted location permission calls scanLeDevice, which checks permission, hardware and adapter
 * state and then lets adapterScan run a timed scan. Each scan result is filtered by name, turned
 * by changeData into a BleDevice with a type code, sub-type and any saved custom name, and added
 * to EquipmentAdapter. A tap sends the address and type to MainActivity's binder and shows a
 * loading dialog; the status listener registered with BleDataManager in init closes that dialog
 * and navigates on success, and onDestroy unregisters it. The stored first-request flag and the
 * Bluetooth tip dialog decide whether a refresh scans or asks for permission first, and init must
 * run before any scan because adapter is assigned there.
 */
package com.meltanix.bedding.main.fragment.home

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.meltanix.bedding.R
import com.meltanix.bedding.goAiAdapter
import com.meltanix.bedding.goCTB
import com.meltanix.bedding.goChair
import com.meltanix.bedding.goChairV2
import com.meltanix.bedding.goHJBed
import com.meltanix.bedding.goHJSIXBed
import com.meltanix.bedding.goHJSIXBedPlus
import com.meltanix.bedding.goLimosBed
import com.meltanix.bedding.goMpeBedV2BOne
import com.meltanix.bedding.goMpeBedV2BTwo
import com.meltanix.bedding.goSmartBed
import com.meltanix.bedding.login.dialog.BluetoothTipDialog
import com.meltanix.bedding.login.dialog.PermissionTipDialog
import com.meltanix.bedding.main.MainActivity
import com.meltanix.bedding.main.dialog.EditTextDialog
import com.meltanix.bedding.main.fragment.home.widget.adapter.EquipmentAdapter
import com.meltanix.bedding.mpeBed
import com.meltanix.bedding.mpeChair
import com.meltanix.bedding.mpeChairV1
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.been.BleDevice
import com.meltanix.pbase.been.BleNameBeen
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.been.BleConnectStatus
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.bleAdapter
import com.meltanix.pbase.extend.checkSinglePermission
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class HomeBleFragment : BaseFragment<Any>() {
    var time: String? = null
    /**
     * Loading dialog for a pending connection; showProgressBar creates or clears it, and onDestroy
     * closes it.
     */
    var dialog: LoadingDialog? = null
    private var mTipDialog: PermissionTipDialog? = null
    private var mRequestBluetoothTipDialog: BluetoothTipDialog? = null
    /**
     * Mirror of the stored first-request flag, reloaded from SharepreferenceHelper before each
     * decision because onRequestPermissionsResult writes the stored value, not this field.
     */
    private var isFirstRequestBluetoothApp: Boolean? = false//权限请求：蓝牙
    /**
     * Registered with BleDataManager in init and removed in onDestroy; only the ConnectSuccess
     * status does anything, and every other status is ignored.
     */
    private val mStatueChangedListeners: (status: Int, bleTypeCode: Int) -> Unit = { status, bleTypeCode ->
        if (status == BleConnectStatus.ConnectSuccess.status) {
            // Runs before the type switch, so a connected type with no branch below, such as
            // SLEEPBAND, only has its loading dialog closed and stays on this screen.
            showProgressBar(false)
            //跳转到相应设备页面
            val type = BleDataManager.getInstance().type
            when (type) {
                BleType.SmartBed.status -> {
                    goSmartBed()
                }
                BleType.SmartChair.status -> {
                    goChair(1)
                }
                BleType.HJ008.status -> {
                    goChair(1)
                }
                BleType.LIMOS.status -> {
                    goLimosBed()
                }
                BleType.HJ001.status -> {
                    goHJBed(false)
                }
                BleType.HJ012.status -> {
                    goHJBed(true)
                }
                BleType.MPECHAIR.status -> {
                    mpeChair(true)
                }
                BleType.MpeV3C5.status -> {
                    mpeChair(false, bleTypeCode)
                }
                BleType.MPEBED.status -> {
                    mpeBed()
                }
                BleType.MPECTB.status -> {
                    goCTB(bleTypeCode)
                }
                BleType.MpeV3B1.status -> {
                    goCTB(bleTypeCode)
                }
                BleType.MpeV3B5.status -> {
                    goCTB(bleTypeCode)
                }
                BleType.MpeV3B6.status -> {
                    goCTB(bleTypeCode)
                }
                BleType.HJ006P.status -> {
                    goHJSIXBedPlus()
                }
                BleType.HJ006.status -> {
                    goHJSIXBed()
                }
                // These three chair types share one screen and pass no sub-type.
                BleType.MpeV2C2.status, BleType.MpeV2C3.status,
                BleType.MpeV2C4.status -> {
                    goChairV2()
                }
                BleType.MpeV2C11.status -> {
                    goMpeBedV2BOne(true, bleTypeCode)
                }
                // HC00 opens the same screen as HJ006.
                BleType.HC00.status -> {
                    goHJSIXBed()
                }
                BleType.MpeV2B1.status -> {
                    goMpeBedV2BOne(false, bleTypeCode)
                }
                BleType.MpeV2C21.status -> {
                    goMpeBedV2BTwo(true, bleTypeCode)
                }
                BleType.MpeV2B2.status -> {
                    goMpeBedV2BTwo(false, bleTypeCode)
                }
                // MpeV3C1 and MpeV2C5 open the same chair screen and differ only by the first
                // argument, 9 or 10.
                BleType.MpeV3C1.status -> {
                    mpeChairV1(9, bleTypeCode)
                }
                BleType.MpeV2C5.status -> {
                    mpeChairV1(10, bleTypeCode)
                }
                BleType.MpeV4B1.status -> {
                    goAiAdapter()
                }
            }
        }
    }

    /**
     * Typed as Any because it holds a ScanCallback on API 21 and above and a
     * BluetoothAdapter.LeScanCallback below it; adapterScan casts it behind the same API-level
     * check, so each cast matches the object built here.
     */
    private val mLeScanCallback: Any = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)
                if (result == null) return
                val device = result.device ?: return
                // Nameless advertisers are dropped here, because changeData matches on the name.
                if (device.name.isNullOrEmpty()) {
                    return
                } else {
                    L.d("HomeFragment", device.name)
                    // Keeps only names that start with "QRRM" or contain one of these
                    // case-sensitive markers anywhere. A name such as "MPE_HJ008" passes through
                    // the "MPE_" marker, and "mpe_bed" passes only through its own lowercase
                    // entry.
                    if (!device.name.startsWith("QRRM")
                        && !device.name.contains("limos")
                        && !device.name.contains("newbed")
                        && !device.name.contains("MPE_")
                        && !device.name.contains("MpeV2C-2")
                        && !device.name.contains("MpeV2C-3")
                        && !device.name.contains("MpeV2C-4")
                        && !device.name.contains("MpeV2C-1.1")
                        && !device.name.contains("MpeV2C-1.2")
                        && !device.name.contains("BED_")
                        && !device.name.contains("mpe_chair")
                        && !device.name.contains("MpeV3C-1")
                        && !device.name.contains("MpeV2C-5")
                        && !device.name.contains("MpeV2C-5S")
                        && !device.name.contains("MpeV3C-5")
                        && !device.name.contains("mpe_bed")
                        && !device.name.contains("mpe_ctob")
                        && !device.name.contains("HC-43")
                        && !device.name.contains("MpeV2B-1")
                        && !device.name.contains("MpeV2B-2")
                        && !device.name.contains("MpeV2B-3")
                        && !device.name.contains("MpeV3B-1")
                        && !device.name.contains("MpeV3B-5")
                        && !device.name.contains("MpeV3L-5")
                        && !device.name.contains("MpeV3B-6")
                        && !device.name.contains("MpeV2B-5")
                        && !device.name.contains("MpeV4B-1")
                        && !device.name.contains("MpeV2L-1")
                        && !device.name.contains("MpeV2L-2")
                    ) {
                        return
                    }
                    // The first matching result switches the status view from its empty state to
                    // the list.
                    view?.findViewById<MultipleStatusView>(R.id.statueview)?.showContent()
                    // changeData returns null for names it rejects. For example, "MPE_HJ003"
                    // passes the filter through "MPE_" but hits the "MPE_HJ00" branch, so nothing
                    // is added.
                    val bleDevice = changeData(device, result.rssi)
                    if (bleDevice != null) {
                        adapter!!.addData(bleDevice)
                    }
                }
            }
        }
    } else {
        // Legacy path for devices below API 21: any device with a non-empty name reaches
        // changeData, without the name filter used in onScanResult.
        object : BluetoothAdapter.LeScanCallback {
            override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
                if (device == null || device.name.isNullOrEmpty()) return
                view?.findViewById<MultipleStatusView>(R.id.statueview)?.showContent()
                val bleDevice = changeData(device, rssi)
                if (bleDevice != null) {
                    adapter.addData(bleDevice)
                }
            }
        }
    }
    lateinit var editTextDialog: EditTextDialog
    lateinit var adapter: EquipmentAdapter
    /**
     * Registers the connection listener, reads the first-request flag, builds the tip dialog,
     * wires the refresh listener, and then creates and attaches the adapter, which scan callbacks
     * and click handlers rely on.
     */
    override fun init() {
        BleDataManager.getInstance().addStatueChangedListener(mStatueChangedListeners)
        // Only pull-to-refresh is used; loading more at the bottom is turned off.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).setEnableAutoLoadmore(false)
        isFirstRequestBluetoothApp = SharepreferenceHelper.getRequestBluetoothApp()
        mRequestBluetoothTipDialog = BluetoothTipDialog(requireContext()).apply {
            // Code 2 (accept) asks for the location permission; BluetoothTipDialog sends no other code.
            setClickCallback(HomeBleTipCallback(this, this@HomeBleFragment))
        }

        // The two checks below are independent. Until the flag is true, a refresh shows the tip
        // dialog; once it is true and the location check passes, a refresh starts a scan.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                isFirstRequestBluetoothApp = SharepreferenceHelper.getRequestBluetoothApp()
                println("位置权限状态2=${isLocationPermissionDenied()}")
                // On the first request, the tip dialog is shown and the spinner is ended.
                // Accepting the dialog asks for the location permission; its answer records the flag.
                if (mRequestBluetoothTipDialog != null && !mRequestBluetoothTipDialog!!.isShowing && isFirstRequestBluetoothApp != true) {
                    //开启蓝牙
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(true)
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
                    mRequestBluetoothTipDialog?.show()
                }
                // checkSinglePermission receives the fragment and the request code, so a refused
                // check can lead to a permission request whose answer arrives in
                // onRequestPermissionsResult.
                if (isFirstRequestBluetoothApp == true && checkSinglePermission(
                        this@HomeBleFragment, Manifest.permission.ACCESS_FINE_LOCATION, HomeFragment.REQUEST_CODE_PERMISSION_LOCAITON
                    )
                ) {
                    // The list is emptied before scanning so that devices from an earlier scan do
                    // not remain.
                    adapter.setData(ArrayList())
                    scanLeDevice(true)
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.autoRefresh()
                }
            }
        })
        // Three device tiles per row.
        requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager = GridLayoutManager(context, 3)
        adapter = EquipmentAdapter(requireContext(), getScreenWidth())
        // Each supported type is passed unchanged to connectAddress. The sub-type variants also
        // pass bleTypeCode, which the connection later returns to the status listener for choosing
        // a screen.
        adapter.seamItemClick { _, address, type, bleTypeCode ->
            when (type) {
                BleType.SmartBed.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.SmartBed.status)
                }
                BleType.SmartChair.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.SmartChair.status)
                }
                BleType.HJ008.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.HJ008.status)
                }
                BleType.LIMOS.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.LIMOS.status)
                }
                BleType.HJ001.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.HJ001.status)
                }
                BleType.HJ012.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.HJ012.status)
                }
                BleType.HJ006P.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.HJ006P.status)
                }
                BleType.HJ006.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.HJ006.status)
                }
                BleType.MpeV2C2.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV2C2.status)
                }
                BleType.MpeV2C3.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV2C3.status)
                }
                BleType.MpeV2C4.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV2C4.status)
                }
                BleType.MpeV2C11.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV2C11.status, bleTypeCode)
                }
                BleType.HC00.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.HC00.status)
                }
                BleType.MPECHAIR.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MPECHAIR.status)
                }
                BleType.MPEBED.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MPEBED.status)
                }
                BleType.MpeV3C5.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV3C5.status, bleTypeCode)
                }
                BleType.MPECTB.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MPECTB.status, bleTypeCode)
                }
                BleType.MpeV3B1.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV3B1.status, bleTypeCode)
                }
                BleType.MpeV3B5.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV3B5.status, bleTypeCode)
                }
                BleType.MpeV3B6.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV3B6.status, bleTypeCode)
                }
                BleType.SLEEPBAND.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.SLEEPBAND.status)
                }
                BleType.MpeV2B1.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV2B1.status, bleTypeCode)
                }
                BleType.MpeV2B2.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV2B2.status, bleTypeCode)
                }
                BleType.MpeV2C21.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV2C21.status, bleTypeCode)
                }
                // MpeV3C1 connects without a sub-type; changeData leaves its sub-type at 0 anyway.
                BleType.MpeV3C1.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV3C1.status)
                }
                BleType.MpeV2C5.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV2C5.status, bleTypeCode)
                }
                BleType.MpeV4B1.status -> {
                    (activity as MainActivity?)?.mBinder?.connectAddress(address, BleType.MpeV4B1.status, bleTypeCode)
                }
                else -> {
                    // An unsupported type returns before the loading dialog, so no dialog stays
                    // open without a connection attempt behind it.
                    toastshort("不支持该设备！")
                    return@seamItemClick
                }
            }
            // The dialog is shown for 3000 ms; if the connection succeeds first, the status
            // listener closes it earlier.
            showProgressBar(true, "连接中...")
        }
        // A long press renames the device: HomeBleEditCallback opens the name dialog and saves the name.
        adapter.setmItemLongClick(HomeBleEditCallback(this))
        // The adapter is attached last, after its click handlers are set.
        requireView().findViewById<RecyclerView>(R.id.recycleView).setAdapter(adapter)
    }

    /**
     * Lets other code start a refresh programmatically. SmartRefreshLayout then runs the onRefresh
     * listener set in init, just as a pull would.
     */
    fun autoRefresh() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.autoRefresh()
    }

    /***
     *扫描蓝牙
     */
    private fun scanLeDevice(enable: Boolean) {
        // A detached fragment has no activity to reach the binder or package manager through, so
        // nothing is done.
        if (activity == null) {
            return
        }
        println("位置权限状态3=${isLocationPermissionDenied()}")
        isFirstRequestBluetoothApp = SharepreferenceHelper.getRequestBluetoothApp()
        // Same gate as in the refresh listener, but it also requires the location permission to be
        // denied. When all these conditions hold, the tip dialog replaces the scan and the spinner
        // is released.
        if (isFirstRequestBluetoothApp != true && mRequestBluetoothTipDialog != null && !mRequestBluetoothTipDialog!!.isShowing && isLocationPermissionDenied()) {
            //开启蓝牙
            view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(true)
            view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
            mRequestBluetoothTipDialog?.show()
            return
        }
        // If the device lacks Bluetooth hardware, the empty view and a toast are shown and the
        // spinner is released, so the screen is not left refreshing.
        val packageManager = this.activity?.packageManager
        if (packageManager != null) {
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                view?.findViewById<MultipleStatusView>(R.id.statueview)?.showEmpty()
                toastshort("当前设备不支持蓝牙功能！")
                view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(true)
                view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
                return
            }
        }
        // The adapter comes from MainActivity's binder. When the binder or its adapter is null,
        // the method stops here.
        val bluetoothAdapter = (activity as MainActivity).mBinder?.bleAdapter
        if (bluetoothAdapter != null) {
            // Bluetooth that is off is turned on; enable() returns false when it cannot be. In that
            // case the empty view is shown and the refresh spinner is released so the user can pull
            // again.
            if (bluetoothAdapter.isEnabled || bluetoothAdapter.enable()) {
                if (enable) {
                    // Both timers start from this call: scanning begins at 4000 ms and stops at
                    // 12000 ms, so one scan window lasts about 8 seconds.
                    runOnUiThreadDelayed(12 * 1000L) {
                        adapterScan(false)
                        // After the stop, the status view shows the list if the scan found
                        // anything, and the empty state otherwise.
                        if (adapter.list.size > 0) {
                            view?.findViewById<MultipleStatusView>(R.id.statueview)?.showContent()
                        } else {
                            view?.findViewById<MultipleStatusView>(R.id.statueview)?.showEmpty()
                        }
                    }
                    runOnUiThreadDelayed(4000L) {
                        adapterScan(true)
                    }
                } else {
                    // Calling with false stops any running scan at once and releases the refresh
                    // control.
                    adapterScan(false)
                }
            } else {
                //蓝牙不可用
                view?.findViewById<MultipleStatusView>(R.id.statueview)?.showEmpty()
                view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(true)
                view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
            }
        }
    }

    /**
     * 适配器扫描切换
     */
    private fun adapterScan(enable: Boolean) {
        // Starts or stops the LE scan and keeps the refresh control consistent with it: refresh is
        // disabled while scanning and enabled again when scanning stops.
        if (enable) {
            // Starting a scan clears the previous results, so the list holds only this scan's
            // devices.
            adapter.cleanList()
            // Disabling pull-to-refresh stops the user from starting a second overlapping scan
            // before the stop timer runs.
            view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(false)
            // 21 is the same threshold used when mLeScanCallback was built, so the cast here
            // matches the object actually stored.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                (activity as MainActivity?)?.mBinder?.bleAdapter?.bluetoothLeScanner?.startScan(mLeScanCallback as ScanCallback)
            } else (activity as MainActivity?)?.mBinder?.bleAdapter?.startLeScan(mLeScanCallback as BluetoothAdapter.LeScanCallback)

        } else {
            // Releases the spinner and allows another pull before stopping the scanner.
            view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(true)
            view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
            // Android stops a scan by the callback instance that started it, which is why the same
            // field is passed to both startScan and stopScan.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                (activity as MainActivity?)?.mBinder?.bleAdapter?.bluetoothLeScanner?.stopScan(mLeScanCallback as ScanCallback)
            } else (activity as MainActivity?)?.mBinder?.bleAdapter?.stopLeScan(mLeScanCallback as BluetoothAdapter.LeScanCallback)
        }
    }

    /**
     * 蓝牙数据处理
     */
    fun changeData(bluetoothDevice: BluetoothDevice, rssi: Int): BleDevice? {
        // mpeV3Type carries a sub-type code, not a signal strength. A trailing "S" in the name
        // makes it negative; for example, "MpeV2B-5S" gives -8 and "MpeV2B-5" gives 8. It stays 0
        // for types that have no sub-type.
        var mpeV3Type = 0    //设备子类型编码
        // -1 is kept when no branch matches; such a name is logged below and still returned as a
        // BleDevice with this code.
        var mBleCode = -1 //设备
        // The branches are tested in order, and the first match wins, so more specific names must
        // come before the markers they contain.
        if (bluetoothDevice.name.startsWith("QRRM")) {
            mBleCode = BleType.SmartChair.status
        } else if (bluetoothDevice.name.startsWith("MPE_HJ008")) {
            mBleCode = BleType.HJ008.status
        } else if (bluetoothDevice.name.contains("limos")) {
            //Limos床
            mBleCode = BleType.LIMOS.status
        } else if (bluetoothDevice.name.contains("HC-43")) {
            mBleCode = BleType.HC00.status
        } else if (bluetoothDevice.name.contains("MpeV2C-1.1")) {
            mBleCode = BleType.MpeV2C11.status
            if (bluetoothDevice.name.endsWith("S")) mpeV3Type = -1 else mpeV3Type = 1
        } else if (bluetoothDevice.name.contains("MpeV2C-2.1")) {
            mBleCode = BleType.MpeV2C21.status
            if (bluetoothDevice.name.endsWith("S")) mpeV3Type = -1 else mpeV3Type = 1
        } else if (bluetoothDevice.name.contains("MpeV2C-2")) {
            mBleCode = BleType.MpeV2C2.status
        } else if (bluetoothDevice.name.contains("MpeV2C-3")) {
            mBleCode = BleType.MpeV2C3.status
        } else if (bluetoothDevice.name.contains("MpeV2C-4")) {
            mBleCode = BleType.MpeV2C4.status
        } else if (bluetoothDevice.name.contains("MPE_HJ001")) {
            mBleCode = BleType.HJ001.status
        } else if (bluetoothDevice.name.contains("MPE_HJ006-1")) {
            mBleCode = BleType.HJ006P.status
        } else if (bluetoothDevice.name.contains("MPE_HJ006")) {
            mBleCode = BleType.HJ006.status
        } else if (bluetoothDevice.name.contains("MPE_HJ00")) {
            return null
        } else if (bluetoothDevice.name.contains("MPE_HJ010") || bluetoothDevice.name.contains("MPE_HJ011")) {
            mBleCode = BleType.HJ001.status
        } else if (bluetoothDevice.name.contains("MPE_HJ012")) {
            mBleCode = BleType.HJ012.status
        } else if (bluetoothDevice.name.contains("MPE_") || bluetoothDevice.name.contains("BED_")) {
            //智能床
            mBleCode = BleType.SmartBed.status
        } else if (bluetoothDevice.name.contains("mpe_bed")) {
            mBleCode = BleType.MPEBED.status
        } else if (bluetoothDevice.name.contains("mpe_chair")) {
            mBleCode = BleType.MPECHAIR.status
        } else if (bluetoothDevice.name.contains("mpe_ctob")) {
            mBleCode = BleType.MPECTB.status
        } else if (bluetoothDevice.name.contains("MpeV2B-1") || bluetoothDevice.name.contains("MpeV2B-3") || bluetoothDevice.name.contains("MpeV2L-1")) {
            mBleCode = BleType.MpeV2B1.status
            if (bluetoothDevice.name.endsWith("S")) mpeV3Type = -1 else mpeV3Type = 1
        } else if (bluetoothDevice.name.contains("MpeV2B-2") || bluetoothDevice.name.contains("MpeV2L-2")) {
            mBleCode = BleType.MpeV2B2.status
            if (bluetoothDevice.name.endsWith("S")) mpeV3Type = -1 else mpeV3Type = 1
        } else if (bluetoothDevice.name.contains("MpeV3B-1")) {
            mBleCode = BleType.MpeV3B5.status
            mpeV3Type = 1
        } else if (bluetoothDevice.name.contains("MpeV2B-5")) {
            mBleCode = BleType.MpeV3B5.status
            if (bluetoothDevice.name.endsWith("S")) {
                mpeV3Type = -8
            } else {
                mpeV3Type = 8
            }
        } else if (bluetoothDevice.name.contains("MpeV3B-5") || bluetoothDevice.name.contains("MpeV3L-5")) {
            mBleCode = BleType.MpeV3B5.status
            if (bluetoothDevice.name.endsWith("S")) {
                mpeV3Type = -5
            } else {
                mpeV3Type = 5
            }
        } else if (bluetoothDevice.name.contains("MpeV3B-6")) {
            mBleCode = BleType.MpeV3B6.status
            mpeV3Type = 6
        } else if (bluetoothDevice.name.contains("MpeV3C-1")) {
            mBleCode = BleType.MpeV3C1.status
        } else if (bluetoothDevice.name.contains("MpeV2C-5")) {
            // A name ending in "MpeV2C-5S" also contains "MpeV2C-5", so it lands here with
            // sub-type -1.
            mBleCode = BleType.MpeV2C5.status
            if (bluetoothDevice.name.endsWith("S")) mpeV3Type = -1 else mpeV3Type = 1
        } else if (bluetoothDevice.name.contains("MpeV3C-5")) {
            mBleCode = BleType.MpeV3C5.status
            if (bluetoothDevice.name.endsWith("S")) mpeV3Type = -1 else mpeV3Type = 1
        } else if (bluetoothDevice.name.contains("MpeV4B-1")) {
            // MpeV4B-1 has a fixed sub-type of 7, with no "S" variant.
            mBleCode = BleType.MpeV4B1.status
            mpeV3Type = 7
        } else {
            L.d("messages", bluetoothDevice.name)
        }
        // A saved custom name for this address takes priority. Without one, the same fields are
        // returned without a display name.
        val bleDevice = getBleBeens(bluetoothDevice, mBleCode, rssi, mpeV3Type)
        return bleDevice ?: BleDevice(bluetoothDevice.name, rssi, bluetoothDevice.address, bluetoothDevice.bondState, mBleCode, mpeV3Type)
    }

    /**
     * Looks up the stored rename list by MAC address and returns null when the list is missing or
     * the address is not found, which makes changeData fall back to the advertised name.
     */
    private fun getBleBeens(bluetoothDevice: BluetoothDevice, mBleCode: Int, rssi: Int, mpeV3Type: Int): BleDevice? {
        val bleNameList = SharepreferenceHelper.getBleNameList() ?: return null//如果没有给设备改名/包含设备
        for (bleBeen in bleNameList) {
            // The first entry with an equal address wins, and its name becomes the device's
            // display name.
            if (bleBeen.address?.equals(bluetoothDevice.address)!!) {//如果 存在给设备改名数据包含数据
                return BleDevice(bluetoothDevice.name, rssi, bluetoothDevice.address, bluetoothDevice.bondState, mBleCode, mpeV3Type, bleBeen.name)
            }
        }
        return null
    }

    /**
     * true shows a new loading dialog, and false closes and clears the current one.
     */
    private fun showProgressBar(b: Boolean, message: String? = null) {
        if (b == true) {
            // A message is required when showing; the tap handler always passes one.
            dialog = LoadingDialog(requireContext(), message!!)
            dialog?.show(3000L)
        } else {
            dialog?.close()
            dialog = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering keeps BleDataManager from calling into, and navigating from, a destroyed
        // fragment.
        BleDataManager.getInstance().removeStatueChangedListener(mStatueChangedListeners)
        dialog?.apply {
            close()
            dialog = null
        }
    }

    /*
     * 位置权限请求结果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The first-request flag is stored for any result, granted or not, so later refreshes skip
        // the tip dialog and go through the permission check instead.
        SharepreferenceHelper.setFirstRequestBluetoothApp()
        // A scan starts only for the location request code with its first result granted. Any
        // other request code, or a denial, takes the else branch.
        if (HomeFragment.REQUEST_CODE_PERMISSION_LOCAITON == requestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            adapter.setData(ArrayList())
            scanLeDevice(true)
        } else {
            // The toast explains how to enable location by hand, and the spinner is released so
            // the user can pull again.
            toastshort("蓝牙搜索需要定位权限，请到设置-应用设置-应用管理-搜索'智能寝具',手动开启定位权限！")
            view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.setEnableRefresh(true)
            view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
        }
    }

    /**
     * Only fine location is checked; coarse location alone still counts as denied here.
     */
    fun isLocationPermissionDenied(): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_ble
    }


    /**
     * This fragment uses no presenter.
     */
    override fun createPresenter(): Any? {
        return null
    }

    companion object {
        /**
         * Factory used to create the fragment without arguments.
         */
        fun create() = HomeBleFragment()
    }

}
