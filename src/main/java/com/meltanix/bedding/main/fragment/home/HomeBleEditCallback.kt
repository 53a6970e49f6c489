/*
 * Handles an edit request from the device list: when an address is present, it opens a nickname
 * dialog prefilled with the current name and keeps it on the fragment for the follow-up callback.
 */
package com.meltanix.bedding.main.fragment.home

import com.meltanix.bedding.R
import com.meltanix.bedding.main.dialog.EditTextDialog

class HomeBleEditCallback(val fragment: HomeBleFragment) :
    (Int, String?, String?, Int?) -> Unit {

    override fun invoke(position: Int, address: String?, name: String?, bedType: Int?) {
        if (address == null) return
        fragment.editTextDialog = EditTextDialog(
            fragment.requireContext(),
            fragment.getString(R.string.dialog_edit_info_nickname_title), name
        )
        fragment.editTextDialog.setNickClickCallback(HomeBleNameCallback(this, position, address, bedType))
        fragment.editTextDialog.show()
    }
}
