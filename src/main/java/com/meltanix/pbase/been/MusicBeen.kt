package com.meltanix.pbase.been

/**
 * 音乐信息
 */
data class MusicBeen(
    val id: Int,
    val musicName: String,
    val musicTypeName: String,
    val typeId: String,
    val musicUrl: String
)
