/*
 * Callback SharePresenter uses to hand the fetched code string to the screen.
 */
package com.meltanix.bedding.beddings.wifi.band

import com.meltanix.pbase.base.BaseUiInterface

interface ShareImpl : BaseUiInterface {

    /**
     * 获取二维码
     * */
    fun getCodeSuccess(info: String)

}
