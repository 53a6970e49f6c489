/*
 * Keeps four lists of listener callbacks: status (two Ints), SmartBedBeen data, MPEBedBeen data
 * and a String MAC, each with its own add/remove pair. The two set...Message methods do nothing
 * here and are open for subclasses to override, as is clear, which empties all four lists.
 */
package com.meltanix.pbase.bleservice

import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.bleservice.been.SmartBedBeen

open class BaseDataManager {
    private val TAG: String = javaClass.simpleName

    var mStatueChangedListeners= mutableListOf<(Int, Int) -> Unit>()
    var mDataChangedListeners= mutableListOf<(SmartBedBeen) -> Unit>()
    var mMPEDataChangedListeners= mutableListOf<(MPEBedBeen) -> Unit>()
    var mMacChangedListeners= mutableListOf<(String) -> Unit>()

    /**
     * Because this is open, an override that does not call super leaves the lists filled.
     */
    open fun clear() {
        mDataChangedListeners.clear()
        mMPEDataChangedListeners.clear()
        mStatueChangedListeners.clear()
        mMacChangedListeners.clear()
    }

    open fun setDataChangedMessage(rawBytes: ByteArray?) {}
    open fun setStatueChangedMessage(info: Int, bleType: Int) {}

    /**
     * Duplicates are allowed: adding one lambda twice registers it twice, and each remove call
     * drops only its first occurrence.
     */
    fun addStatueChangedListener(l: (Int, Int) -> Unit) {
        this.mStatueChangedListeners.add(l)
    }

    /**
     * Removal matches by equals, which for a plain lambda means the same instance that was added.
     */
    fun removeStatueChangedListener(l:(Int, Int) -> Unit) {
        this.mStatueChangedListeners.remove(l)
    }

    fun addDataChangedListener(l:(SmartBedBeen) -> Unit) {
        this.mDataChangedListeners.add(l)
    }

    fun removeDataChangedListener(l:(SmartBedBeen) -> Unit) {
        this.mDataChangedListeners.remove(l)
    }

    fun addMPEDataChangedListener(l:(MPEBedBeen) -> Unit) {
        this.mMPEDataChangedListeners.add(l)
    }

    fun removeMPEDataChangedListener(l:(MPEBedBeen) -> Unit) {
        this.mMPEDataChangedListeners.remove(l)
    }

    fun addMacChangedListeners(l:(String) -> Unit) {
        this.mMacChangedListeners.add(l)
    }

    fun removeMacChangedListeners(l:(String) -> Unit) {
        this.mMacChangedListeners.remove(l)
    }
}
