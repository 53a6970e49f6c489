package com.meltanix.pbase.been

/**
 * 搜索设备 的子类实体类
 */
data class ChildBeen(val pwd: String?, val isCheck: Boolean? = false)
