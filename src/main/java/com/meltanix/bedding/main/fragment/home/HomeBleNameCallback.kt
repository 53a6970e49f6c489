/*
 * Applies a nickname entered in the edit dialog. An empty name gets a toast; otherwise the list
 * entry is replaced, the name is persisted with its address and bed type, the list is refreshed
 * and the dialog is closed.
 */
package com.meltanix.bedding.main.fragment.home

import com.meltanix.pbase.been.BleDevice
import com.meltanix.pbase.been.BleNameBeen
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper

class HomeBleNameCallback(private val editCallback: HomeBleEditCallback, private val position: Int, private val address: String, private val bedType: Int?): (String)->Unit {

    override fun invoke(names: String) {
        if (names.isEmpty()) {
            editCallback.fragment.toastshort("设备名称不能为空！")
            return
        }
        // copy returns a new BleDevice, so the list slot is replaced rather than mutated.
        val beenDevice: BleDevice = editCallback.fragment.adapter.list[position].copy(blename = names)
        editCallback.fragment.adapter.list[position]=beenDevice
        //保存名称到本地
        SharepreferenceHelper.addRoomSeat(BleNameBeen(names, address, bedType))
        editCallback.fragment.adapter.notifyDataSetChanged()
        editCallback.fragment.editTextDialog.dismiss()
    }
}
