/*
 * Keeps two listener lists and fans out music-change and download-progress events to them.
 * Producers call setMusicChangedMessage or setDownDataChangedMessage, and each one wraps its loop
 * over the matching list in runOnUiThread. Listeners stay registered until they are removed or
 * until clear empties both lists. getInstance returns a shared instance, but the open class can
 * also be constructed directly.
 */
package com.meltanix.bedding.beddings.base.music

import com.meltanix.pbase.extend.runOnUiThread

open class DownDataManager {
    private val TAG = this.javaClass.simpleName

    private var mDownDataChangedListeners: MutableList<(String, Int, Int, Boolean, String, Int) -> Unit> =
        ArrayList()
    var mMusicChangedListeners: MutableList<(String, Int, Boolean, Boolean, String) -> Unit> =
        ArrayList()

    open fun clear() {
        mMusicChangedListeners.clear()
        mDownDataChangedListeners.clear()
    }

    fun addMusicChangedListener(l: (String, Int, Boolean, Boolean, String) -> Unit) {
        mMusicChangedListeners.add(l)
    }

    /**
     * Removal matches by equality, so the caller must pass the same lambda reference it added.
     */
    fun removeMusicChangedListener(l: (String, Int, Boolean, Boolean, String) -> Unit) {
        mMusicChangedListeners.remove(l)
    }

    fun setMusicChangedMessage(
        name: String,
        position: Int,
        statue: Boolean,
        isSingle: Boolean,
        type: String
    ) {
        // Each listener receives the five arguments in the order given here.
        runOnUiThread {
            for (l in mMusicChangedListeners) {
                l(
                    name, position, statue, isSingle, type
                )
            }
        }
    }

    fun addDownDataChangedListener(l: (String, Int, Int, Boolean, String, Int) -> Unit) {
        mDownDataChangedListeners.add(l)
    }

    fun removeDownDataChangedListener(l: (String, Int, Int, Boolean, String, Int) -> Unit) {
        mDownDataChangedListeners.remove(l)
    }

    /**
     * @param name     音乐名称
     * @param progress 进度
     * @param index    排序位置
     * @param error    是否错误
     * @param type     类型
     * @param position item position
     */
    fun setDownDataChangedMessage(
        name: String,
        progress: Int,
        index: Int,
        error: Boolean,
        type: String,
        position: Int
    ) {
        runOnUiThread {
            for (l in mDownDataChangedListeners) {
                l(name, progress, index, error, type, position)
            }
        }
    }

    companion object {

        @Volatile
        private var instance: DownDataManager? = null

        // 懒汉模式双重校验
        fun getInstance(): DownDataManager {
            // Double-checked locking. The first read skips the lock once an instance exists. The
            // second read, inside synchronized, stops two threads that both saw null from each
            // creating an instance. @Volatile makes the published instance visible to other
            // threads.
            return instance ?: synchronized(this) {
                instance ?: DownDataManager().also {
                    instance = it
                }
            }
        }
    }
}
