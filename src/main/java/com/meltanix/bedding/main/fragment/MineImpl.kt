/*
 * Callbacks through which MinePresenter delivers user info and version results to MineFragment.
 */
package com.meltanix.bedding.main.fragment

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.UserInfo
import com.meltanix.pbase.been.VersionBeen

interface MineImpl : BaseUiInterface {
    fun getInfoSuccess(info: UserInfo)
    fun getVersionSuccess(info: VersionBeen?)
}
