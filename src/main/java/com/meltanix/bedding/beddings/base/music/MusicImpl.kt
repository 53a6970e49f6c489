/*
 * Screen contract: MusicPresenter delivers a loaded music list through getInfoSuccess.
 */
package com.meltanix.bedding.beddings.base.music

import com.meltanix.pbase.base.BaseUiInterface
import com.meltanix.pbase.been.MusicBeen

interface MusicImpl : BaseUiInterface {
     fun getInfoSuccess(info: List<MusicBeen>)
}
