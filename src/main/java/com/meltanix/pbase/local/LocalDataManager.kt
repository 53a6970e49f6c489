/*
 * Keeps the logged-in user in memory, backed by the copy saved through SharepreferenceHelper.
 * Login saves the user and initialises WsPool with it. The getters fall back to the saved copy and
 * cache whatever it returns.
 */
package com.meltanix.pbase.local

import com.meltanix.pbase.been.UserInfo
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import com.meltanix.pbase.socket.WsPool

/**
 * 本地数据管理类
 */
object LocalDataManager {
    private val TAG: String = this.javaClass.simpleName

    //当前用户信息
    private var mCurrentUserInfo: UserInfo? = null
    private val mUserInfoChangeCallbacks = mutableListOf<(user: UserInfo) -> Unit>()//用户信息发生变化的回调

    //设置当前用户登录信息
    fun setCurrentUserWithLogin(user: UserInfo) {
        mCurrentUserInfo = user
        SharepreferenceHelper.setUserInfo(user)
        WsPool.init(user)
    }

    //设置当前本地保存用户信息
    fun setCurrentUserWithLocal() {
        mCurrentUserInfo = SharepreferenceHelper.getCurrentUserInfo()
        // This throws if no user is saved, so check isLocalHasUserInfo first.
        WsPool.init(mCurrentUserInfo!!)
    }

    fun getCurrentLoginUserInfo(): UserInfo? {
        // A null from storage is cached as well, so every call reads storage again until a user is
        // set.
        return mCurrentUserInfo ?: SharepreferenceHelper.getCurrentUserInfo().apply {
            mCurrentUserInfo = this
        }
    }

    val currentLoginUserInfo: UserInfo?
        @JvmName("currentLoginUserInfo") get() = getCurrentLoginUserInfo()

    /**
     * This changes only the in-memory user; nothing is saved and WsPool is not initialised again.
     */
    fun setCurrentUserInfo(info: UserInfo) {
        mCurrentUserInfo = info
    }

    fun isLocalHasUserInfo() = SharepreferenceHelper.getCurrentUserInfo() != null

    /**
     * 添加用户信息发生变化的回调。
     */
    private fun addUserInfoChangeCallback(l: (user: UserInfo) -> Unit) {
        mUserInfoChangeCallbacks.add(l)
    }

    fun removeUserInfoChangeCallback(l: (user: UserInfo) -> Unit) {
        mUserInfoChangeCallbacks.remove(l)
    }

    /**
     * 执行登出所作的处理
     * @param isClearLocalData 是否清除本地保存的数据
     */
    fun logout(isClearLocalData: Boolean = true) {
        // With false, neither the stored data nor the cached user is cleared.
        if (isClearLocalData) {
            SharepreferenceHelper.clear()
            mCurrentUserInfo = null
        }
    }

}
