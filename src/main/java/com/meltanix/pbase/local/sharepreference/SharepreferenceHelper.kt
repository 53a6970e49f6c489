/*
 * Keeps app settings and cached objects in the preference store named config, through one shared
 * Sharepreference that init must create before anything else; until then every setter does nothing
 * and every getter gives its default. Objects such as the user, remembered login and Wi‑Fi
 * details, child mode and the Bluetooth name list are written as Gson JSON strings and parsed back
 * on read. Each getter blocks its caller with runBlocking while the read runs on
 * Dispatchers.Default, whereas setters write on the calling thread.
 */
package com.meltanix.pbase.local.sharepreference

import android.app.Application
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meltanix.pbase.been.BleNameBeen
import com.meltanix.pbase.been.ChildBeen
import com.meltanix.pbase.been.RememberInfo
import com.meltanix.pbase.been.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object SharepreferenceHelper {

    private val TAG = SharepreferenceHelper::class.java.simpleName

    private const val _firstEnterApp = "firstEnterApp"
    private const val firstRequestBluetooth = "firstRequestBluetooth"

    private const val _user_info_key = "userInfo"
    private const val key_user_old_time = "oldTime"

    private const val loginRemember = "loginRemember"
    private const val wifiRemember = "wifiRemember"

    private const val childmodes = "childmodes"
    private const val blename = "blename"
    private const val musicai = "musicai"
    private const val KEY_Home_index = "KEY_Home_index"
    private const val sleepLocation = "sleepLocation"
    /**
     * One Gson instance serves every JSON write and read here, so objects are parsed back with the
     * same settings they were written with.
     */
    private val mGson = Gson()

    /**
     * Null until init runs; every call uses a safe call on it, so before init nothing is stored
     * and reads give null.
     */
    private var mSp: Sharepreference? = null

    /**
     * Must run before any other call here, or writes are silently dropped.
     */
    fun init(application: Application) {
        mSp = Sharepreference.init(application, "config")
    }

    fun setFirstEnterApp() {
        mSp?.set(_firstEnterApp, true)
    }

    fun getFirstEnterApp(): Boolean? =
        runBlocking {
            withContext(Dispatchers.Default) {
                if (mSp?.getBoolean(_firstEnterApp) == null) {
                    false
                }else{
                    mSp?.getBoolean(_firstEnterApp)
                }

            }
        }

    fun setFirstRequestBluetoothApp() {
        mSp?.set(firstRequestBluetooth, true)
    }

    fun getRequestBluetoothApp(): Boolean? =
        runBlocking {
                withContext(Dispatchers.Default) {
                    if (mSp?.getBoolean(firstRequestBluetooth) == null) {
                        false
                    }else{
                        mSp?.getBoolean(firstRequestBluetooth)
                    }
                }
            }

    fun setUserInfo(info: UserInfo) {
        mSp?.set(_user_info_key, mGson.toJson(info))
    }

    fun getCurrentUserInfo(): UserInfo? {
        return runBlocking {
            withContext(Dispatchers.Default) {
                var user: UserInfo? = null
                // TextUtils.isEmpty is true for null and for an empty string, so a missing entry
                // or a null mSp leaves user null and the !! below is only reached after mSp has
                // returned text.
                if (!TextUtils.isEmpty(mSp?.getString(_user_info_key))) {
                    user = mGson.fromJson(mSp!!.getString(_user_info_key), UserInfo::class.java)
                }
                user
            }
        }
    }

    fun setLastTime(time: Long) {
        mSp?.set(key_user_old_time, time)
    }

    // A stored value of 0 is reported as no time at all
    fun getLastTime(): Long? {
        return runBlocking {
            withContext(Dispatchers.Default) {
                // Comparing against 0L means a missing preference (mSp null gives null, not 0)
                // falls to the else branch, which then also gives null.
                if (mSp?.getLong(key_user_old_time) == 0L) {
                    null
                } else {
                    mSp?.getLong(key_user_old_time)
                }
            }
        }
    }

    /**
     * Removes only the user entry; remembered login, Wi‑Fi and the other settings stay.
     */
    fun clear() {
        // At once: a read made right after clear() (a logout) would cache the old user again.
        mSp?.remove(_user_info_key)
    }


    fun clearRemember() {
        // Removal runs later on a GlobalScope coroutine, so it may not have happened when this
        // returns, and a getRememberInfo right after can still see the old entry.
        GlobalScope.launch {
            mSp?.remove(loginRemember)
        }
    }

    fun clearRememberWIFI() {
        // Same deferred removal as clearRemember, for the Wi‑Fi entry.
        GlobalScope.launch{
            mSp?.remove(wifiRemember)
        }
    }

    fun rememberCount(info: RememberInfo) {
        mSp?.set(loginRemember, mGson.toJson(info))
    }

    fun getRememberInfo(): RememberInfo? {
        return runBlocking {
            withContext(Dispatchers.Default) {
                var rememberInfo: RememberInfo? = null
                if (!TextUtils.isEmpty(mSp?.getString(loginRemember))) {
                    rememberInfo =
                        mGson.fromJson(mSp?.getString(loginRemember), RememberInfo::class.java)
                }
                rememberInfo
            }
        }
    }

    fun rememberWIFI(info: RememberInfo) {
        mSp?.set(wifiRemember, mGson.toJson(info))
    }

    fun getRememberWIFIInfo(): RememberInfo? {
        return runBlocking {
            withContext(Dispatchers.Default) {
                var rememberInfo: RememberInfo? = null
                if (!TextUtils.isEmpty(mSp?.getString(wifiRemember))) {
                    rememberInfo =
                        mGson.fromJson(mSp?.getString(wifiRemember), RememberInfo::class.java)
                }
                rememberInfo
            }
        }
    }

    fun rememberChildMode(info: ChildBeen?) {
        // Gson writes a null info as the text null, which getRememberChildMode parses back to a
        // null ChildBeen.
        mSp?.set(childmodes, mGson.toJson(info))
    }

    fun getRememberChildMode(): ChildBeen? {
        return runBlocking {
            withContext(Dispatchers.Default) {
                var childBeen: ChildBeen? = null
                if (!TextUtils.isEmpty(mSp?.getString(childmodes))) {
                    childBeen =
                        mGson.fromJson(mSp?.getString(childmodes), ChildBeen::class.java)
                }
                childBeen
            }
        }
    }

    // Replaces an entry with the same address, otherwise appends
    fun addRoomSeat(info: BleNameBeen) {
        // Works on a copy of the stored list so it can be edited and then written back whole.
        val nameList = ArrayList<BleNameBeen>()
        val blenamelist = getBleNameList()
        if (blenamelist != null) {
            nameList.addAll(blenamelist)
        }
        if (nameList.isNotEmpty()) {
            val count = nameList.size
            for (i in 0 until count) {
                // Case-sensitive match. With stored [A, B] and a new A, index 0 is removed and the
                // new A appended, giving [B, A]: a replaced entry moves to the end.
                if (nameList[i].address.equals(info.address, false)) {
                    nameList.removeAt(i)
                    // The break is needed because count was taken before the removal; going on
                    // would index past the shortened list.
                    break
                }
            }
            nameList.add(info)
        } else {
            nameList.add(info)
        }

        // Rewrites the whole list under blename, replacing the previous JSON.
        saveBleNameList(nameList)
    }

    private fun saveBleNameList(info: List<BleNameBeen>) {
        mSp?.set(blename, mGson.toJson(info))
    }

    fun getBleNameList(): List<BleNameBeen>? {
        return runBlocking {
            withContext(Dispatchers.Default) {

                var listUser: MutableList<BleNameBeen>? = null
                if (!TextUtils.isEmpty(mSp?.getString(blename))) {
                    // The anonymous TypeToken subclass keeps the generic type List<BleNameBeen>,
                    // so Gson builds BleNameBeen elements instead of generic maps.
                    listUser = mGson.fromJson<List<BleNameBeen>>(
                        mSp?.getString(blename),
                        object : TypeToken<List<BleNameBeen>>() {
                        }.type
                    ) as MutableList<BleNameBeen>
                }
                listUser
            }
        }
    }

    fun rememberAIMusic(isAi:Boolean) {
        mSp?.set(musicai, isAi)
    }

    fun getRememberAIMusic(): Boolean? {
        return runBlocking {
            withContext(Dispatchers.Default) {
                // false when nothing is stored or before init, like the other Boolean getters.
                if (mSp?.getBoolean(musicai) == null) {
                    false
                }else{
                    mSp?.getBoolean(musicai)
                }
            }
        }
    }

    fun rememberIndex(index:Int) {
        mSp?.set(KEY_Home_index, index)
    }

    fun getHomeIndex(): Int? {
        return runBlocking {
            withContext(Dispatchers.Default) {
                if (mSp?.getInt(KEY_Home_index) == null) {
                    // 0 is the fallback index when getInt gives null or init has not run.
                    0
                }else{
                    mSp?.getInt(KEY_Home_index)
                }
            }
        }
    }

    fun rememberSleepBed(position:Int) {
        mSp?.set(sleepLocation, position)
    }

    fun getRememberSleepBed(): Int? {
        return runBlocking {
            withContext(Dispatchers.Default) {
                // -1 is the fallback position when getInt gives null or init has not run.
                if (mSp?.getInt(sleepLocation) == null) {
                    -1
                }else{
                    mSp?.getInt(sleepLocation)
                }
            }
        }
    }

    // Stored under the device MAC address as key
    fun rememberBandInformation(bleMac:String,information: String){
        // The MAC itself is the key, in the same config store as the fixed keys above, so each
        // device has one entry that each write replaces.
        mSp?.set(bleMac,information)
    }

    fun getRememberBandInformation(bleMac:String): String? {
        return runBlocking {
            withContext(Dispatchers.Default) {
                // Returns whatever getString gives for this MAC, and null before init.
                mSp?.getString(bleMac)
            }
        }

    }
}
