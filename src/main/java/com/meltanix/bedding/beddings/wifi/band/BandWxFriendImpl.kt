/*
 * Callbacks the friend-list presenter calls on the screen once the list loads or a delete
 * succeeds.
 */
package com.meltanix.bedding.beddings.wifi.band

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.BandConnectPersion

interface BandWxFriendImpl : BaseUiInterface {

    /**
     * 得到好友列表
     * */
    fun getinfoSuccess(info: MutableList<BandConnectPersion>)

    /**
     * 删除好友
     * */
    fun deleateSuccess()


}
