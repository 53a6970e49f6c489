/*
 * Callbacks through which the side-selection screen learns how binding ended.
 */
package com.meltanix.bedding.beddings.connect

import com.meltanix.pbase.base.BaseUiInterface

interface BandSelectLRImpl : BaseUiInterface {
    fun bandSuccees()
    fun bandFail()
}
