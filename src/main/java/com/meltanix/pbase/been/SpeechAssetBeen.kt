/*
 * Holds name, limosCom and chairCom as fixed strings; only the Int time can be reassigned.
 */
package com.meltanix.pbase.been

data class SpeechAssetBeen(
    val name: String,
    val limosCom: String,
    val chairCom: String,
    var time: Int

)
