/*
 * Names the preferences file and gives the keys and default values for reading and writing its
 * entries. Changing a key's string leaves data already saved under the old string unreachable.
 */
package com.meltanix.pbase.local.sharepreference

object SharepreferenceConsts {
    /** int默认值：0 */
    const val DEFAULT_INT_VAULE = 0
    /** long默认值：0 */
    const val DEFAULT_LONG_VAULE = 0L
    /** float默认值：0 */
    const val DEFAULT_FLOAT_VAULE = 0F
    /** boolean默认值：false */
    const val DEFAULT_BOOLEAN_VAULE = false
    /** String默认值：空字符串 */
    const val DEFAULT_STRING_VAULE = ""

    /** 配置文件名 */
    const val FILE_NAME = "config"
    /** 用户信息 */
    const val KEY_USER_INFO = "userInfo"
    /** 蓝牙名称 */
    const val KEY_BLE_NAMW = "blename"

    /** 保存上一次的时间 */
    const val KEY_OLD_TIME = "oldTime"
    /** 是否第一次进入应用 */
    const val KEY_FIRST_ENTER_APP = "firstEnterApp"
    /** 是否第一次请求蓝牙 */
    const val KEY_FIRST_REQUEST_BLUETOOTH_APP = "firstRequestBluetooth"

    /**
     * AI 音乐模式
     */
    const val KEY_AI_MODE = "musicai"
    /**
     * Unlike the other keys, its stored string is the same as the constant's name.
     */
    const val KEY_Home_index = "KEY_Home_index"

    /**
     * 睡眠位置
     */
    const val KEY_SLEEP_LOCATION = "sleepLocation"

    /**
     * keys:
     * 儿童音量成长模式
     */
    const val KEY_CHILD_MODE = "childmodes"

    /**
     * 登录界面密码是否保存
     */
    const val KEY_LOGIN_REMEMBER = "loginRemember"

    /**
     * Wifi界面密码是否保存
     */
    const val KEY_WIFI_REMEMBER = "wifiRemember"
}
