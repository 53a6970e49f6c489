/*
 * Callback through which the main screen receives the fetched music list.
 */
package com.meltanix.bedding.main

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.MusicBeen

interface MainImpl : BaseUiInterface{

    fun getInfoSuccess(info : MutableList<MusicBeen>)


}
