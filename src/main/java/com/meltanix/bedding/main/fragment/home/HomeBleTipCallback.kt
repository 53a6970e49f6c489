/*
 * Responds to choices in the Bluetooth tip dialog. Only action 2 does anything: it requests fine
 * location permission through the fragment under HomeFragment's location request code, then starts
 * the dialog's refresh layout if it has one. Other values are ignored.
 */
package com.meltanix.bedding.main.fragment.home

import android.Manifest
import com.meltanix.bedding.R
import com.meltanix.bedding.login.dialog.BluetoothTipDialog
import com.meltanix.pbase.extend.checkSinglePermission
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class HomeBleTipCallback(private val dialog: BluetoothTipDialog, private val fragment: HomeBleFragment): (Int)->Unit {
    override fun invoke(it: Int) {
        if (it == 2) {
            println("位置权限状态1=" + fragment.isLocationPermissionDenied())
            fragment.checkSinglePermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                HomeFragment.REQUEST_CODE_PERMISSION_LOCAITON
            )
            dialog.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.autoRefresh()

        }
    }
}
