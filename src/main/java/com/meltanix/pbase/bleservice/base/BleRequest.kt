/*
 * Builds fixed-layout command frames as byte arrays. Most builders write their arguments into a
 * template held in a private array of this singleton, recompute a check byte with a HexUtils
 * helper as the last step, and return that same array. Because templates are shared, each call
 * overwrites the array the previous call to that builder returned, and bytes a call does not write
 * keep their earlier values. Nothing here synchronizes, so a returned frame must be used before
 * the same builder runs again. The Wi-Fi, band and fixed-query builders instead allocate a fresh
 * array on each call, and only sendLimosCom passes its frame through TEA encryption into a second
 * wrapper frame.
 */
package com.meltanix.pbase.bleservice.base

import android.util.Log
import com.meltanix.pbase.extend.getB
import com.meltanix.pbase.extend.getS
import com.meltanix.pbase.extend.numberToWeek
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.extend.utils.tea.Tea
import java.util.Calendar

/**
 * As a singleton object, every template array below exists once per process and is shared by all
 * callers.
 */
object BleRequest {
    /**
     * Each constant wraps one command byte in com; all values are below 0x80, so they fit a Byte
     * literal without conversion.
     */
    enum class ChairCom(val com:Byte){
        HeadUp(0x24),
        HeadDown(0x25),
        FootUp(0x26),
        FootDown(0x27),
        AllUp(0x29),
        AllDown(0x2A),
        CenterUp(0x3F),
        CenterDown(0x40),
        TVMemory(0x64),
        TVGo(0x58),
        ANTIMemory(0x69),
        ANTIGo(0x46),
        ZGMemory(0x66),
        ZGGo(0x45),
        Memory1(0x2B),
        Memory1Go(0x2E),
        Memory2(0x2C),
        Memory2Go(0x2F),
        Memory3(0x2D),
        Memory3Go(0x30),
        CasualM(0x65),
        CasualGo(0x59),
        FLAT(0x31),
        LAMB(0x3C),
        HeadShock(0x4C),
        FootShock(0x4E),
        /**
         * TIME and MIN10 both carry 0x5F, so looking up a constant by its byte cannot tell them
         * apart, and a search in declaration order finds TIME first.
         */
        TIME(0x5F),
        MODE(0x48),

        MIN10(0x5F),
        MIN20(0x63),
        MIN30(0x61)
    }
    enum class LimosCom(val com:Byte){
        HeadUp(0x12),
        HeadDown(0x13),
        FootUp(0x22),
        FootDown(0x23),
        AllUp(0x50),
        AllDown(0x51),
        /**
         * Codes of 0x80 and above need toByte() because a Byte literal only reaches 127;
         * 0x82.toByte() is stored as -126 with the same bit pattern.
         */
        Memory(0x82.toByte()),
        MemoryGo(0x83.toByte()),
        LIE(0x81.toByte()),
        Casual(0x84.toByte())
    }
    /**
     * Declaration order differs from numeric order (TOAWAKE 0x0C and YOGAGO 0x0D come after 0x11),
     * so ordinal must not be used in place of com; each TO constant is its RE partner plus one.
     */
    enum class MpeCom(val com:Byte){
        MUSIC(0x00),
        RELIE(0x01),
        TOLIE(0x02),
        RECASUAL(0x03),
        TOCASUAL(0x04),
        REDSLEEP(0x05),
        TODSLEEP(0x06),
        RERELAX(0x07),
        TORELAX(0x08),
        REPREGNANT(0x09),
        TOPREGNANT(0x0A),
        RESLEEP_AID(0x0E),
        TOSLEEP_AID(0x0F),
        REOFFIC(0x10),
        TOOFFIC(0x11),
        TOAWAKE(0x0C),
        YOGAGO(0x0D),
    }
    /**
     * SnorMode, PrivateMode, ChildMode and GravodaMode are the single bits 0x01, 0x02, 0x04 and
     * 0x08; the other constants are unions of these bits.
     */
    enum class BedMode(val com:Byte){
        CloceAll(0x00),
        SnorMode(0x01),
        PrivateMode(0x02),
        ChildMode(0x04),
        GravodaMode(0x08),
        /**
         * 0x09 is GravodaMode 0x08 combined with SnorMode 0x01.
         */
        GAnds(0x09),
        /**
         * 0x03 is SnorMode 0x01 combined with PrivateMode 0x02.
         */
        PAnds(0x03.toByte()),//私密防鼾
        /**
         * 0x0F sets all four single-mode bits, while CloceAll 0x00 clears them.
         */
        OpenAll(0x0F.toByte())//全开
    }
    const val MUSIC_STATE_PLAYING: Byte = 1
    const val MUSIC_STATE_PAUSED: Byte = 2

    /**
     * com2 always goes to byte 3, but com1 goes to byte 2 only when it is given. A call without
     * com1 therefore resends the byte 2 left by the last call that set it, which is 0x00 until
     * then. Byte 4 takes HexUtils.getSum rather than the checkSum used by the 0xaa frames, and the
     * shared chairList itself is returned.
     */
    fun sendChairCom(com2:Byte,com1:Byte? = null):ByteArray{
        if(com1!=null)
            chairList[2]=com1
        chairList[3] = com2
        // The sum is taken after bytes 2 and 3 are written, so it covers the new command; moving
        // this line earlier would send a stale check byte.
        chairList[4] = HexUtils.getSum(chairList)
        return chairList
    }

    /**
     * Writes b into byte 1 of limosList and stores HexUtils.getSum at byte 7. It then logs the
     * plain frame as space-separated two-digit hex, so 0xAA appears as "AA ". The value returned
     * is the wrapper produced by encrypt, not limosList itself.
     */
    fun sendLimosCom(b: Byte) : ByteArray{
        limosList[1] = b
        limosList[7] = HexUtils.getSum(limosList)
        val builder = StringBuilder(limosList.size)
        for (item in limosList) {
            builder.append(String.format("%02X ", item))
        }
        Log.i("sendLimosCom", "Write CMD:$builder")
        // The log shows the frame before encryption; the bytes actually returned are the shared
        // encryptList.
        return encrypt(limosList)
    }

    /**
     * Encrypts arrar with Tea.encrypt and copies the cipher bytes into encryptList from index 1,
     * behind the 0xDD at index 0. It then stores HexUtils.getSum of the whole wrapper at index 9.
     * Because encryptList is shared, each call overwrites the wrapper returned by the previous
     * one.
     */
    private fun encrypt(arrar : ByteArray) : ByteArray{
        // TEA key as four 32-bit words
        val KEY = longArrayOf(0x00000000L, 0x00000000L, 0x00000000L, 0x00000000L)
        // The result is dereferenced with !!, so a null from Tea.encrypt surfaces here as a
        // NullPointerException rather than as an empty frame.
        val result = Tea.encrypt(arrar,KEY,16)
        val builder = StringBuilder(result!!.size)
        for (item in result) {
            builder.append(String.format("%02X ", item))
        }
        // encryptList has room for exactly eight cipher bytes, at indices 1..8. A longer result
        // makes System.arraycopy throw IndexOutOfBoundsException, and a shorter one leaves bytes
        // from an earlier call in place.
        System.arraycopy(result,0,encryptList,1,result.size)
        // Computed after the copy so that the check byte covers the new cipher text.
        encryptList[9] = HexUtils.getSum(encryptList)
        val builder1 = StringBuilder(encryptList.size)
        for (item in encryptList) {
            builder1.append(String.format("%02X ", item))
        }
        return encryptList
    }


    /**
     * Public 20-byte template that differs from wifiList2 only at index 3 (0x01 versus 0x02).
     * sendSSIDAndPwd copies its list1 and list2 into fresh arrays, so passing these templates
     * there leaves them unchanged.
     */
    val wifiList1 = byteArrayOf(
        0xaa.getB(), 0x14.getB(), 0xc1.getB(), 0x01.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB())

    val wifiList2 = byteArrayOf(
        0xaa.getB(), 0x14.getB(), 0xc1.getB(), 0x02.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB())

    /**
     * Same 20-byte shape as wifiList1 but with 0xc2 at index 2. Like the other public templates it
     * is a mutable array behind a val, so any code that writes into it changes what later callers
     * copy.
     */
    val wifipwdList1 =
        byteArrayOf(
            0xaa.getB(),
            0x14.getB(),
            0xc2.getB(),
            0x01.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )

    val wifipwdList2 =
        byteArrayOf(
            0xaa.getB(),
            0x14.getB(),
            0xc2.getB(),
            0x02.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )

    /**
     * In every private 0xaa-headed template except limosList, byte 1 equals the array's size (here
     * 5) and byte 2 differs per template. Builders that take arguments write them from index 3,
     * and the checkSum result goes in the last slot.
     */
    private val heatList =
        byteArrayOf(0xaa.getB(), 0x05.getB(), 0xc4.getB(), 0x00.getB(), 0x00.getB())

    private val inflationList = byteArrayOf(
        0xaa.getB(),
        0x06.getB(),
        0xc5.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB()
    )

    /**
     * sendMode writes only index 3, so indices 4..8 stay 0x00 and index 9 holds the check byte.
     */
    private val modeList =
        byteArrayOf(
            0xaa.getB(),
            0x0a.getB(),
            0xd8.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )

    private val lpLiftList = byteArrayOf(
        0xaa.getB(),
        0x08.getB(),
        0xd7.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB()
    )

    /**
     * Indices 7 and 8 hold 0x10 and 0x0c, which sendLift never rewrites; they still enter the
     * check byte at index 9.
     */
    private val liftList = byteArrayOf(
        0xaa.getB(),
        0x0a.getB(),
        0xc7.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB(),
        0x10.getB(),
        0x0c.getB(),
        0x00.getB()
    )

    /**
     * sendInflationTime fills indices 3..5 only, so index 6 stays 0x00 ahead of the check byte at
     * 7.
     */
    private val inflationTimeList = byteArrayOf(
        0xaa.getB(),
        0x08.getB(),
        0xc8.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB()
    )

    private val awakenTimeList = byteArrayOf(
        0xaa.getB(),
        0x08.getB(),
        0xd1.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB()
    )

    /**
     * sendBeat writes no payload, so only the check byte at index 6 is ever rewritten.
     */
    private val beatList =
        byteArrayOf(
            0xaa.getB(),
            0x07.getB(),
            0xc9.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )

    /**
     * Layout filled by sendTime: indices 3..8 hold the date and time fields, 9..14 hold six bytes
     * decoded from userID, and 15 holds the check byte.
     */
    private val timeList =
        byteArrayOf(
            0xaa.getB(),
            0x10.getB(),
            0xc3.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(),
            0x00.getB(), 0x00.getB(), 0x00.getB()
        )

    /**
     * Five-byte frame with 0x6E and 0x01 fixed at indices 0 and 1; sendChairCom writes indices
     * 2..4.
     */
    private val chairList = byteArrayOf(0x6E.getB(),0x01.getB(),0x00.getB(),0x00.getB(),0x00.getB())

    /**
     * Index 1 takes the command, index 6 keeps a fixed 0x01, indices 2..5 are never written here,
     * and index 7 holds the getSum byte.
     */
    private val limosList = byteArrayOf(0xaa.getB(),0x00.getB(),0x00.getB(),0x00.getB(),0x00.getB(),0x00.getB(),0x01.getB(),0x00.getB())

    /**
     * Wrapper for encrypted output: 0xDD at index 0, cipher bytes at 1..8 and the getSum byte at
     * 9.
     */
    private val encryptList = byteArrayOf(0xDD.getB(),0x00.getB(),0x00.getB(),0x00.getB(),0x00.getB(),0x00.getB(),0x00.getB(),0x00.getB(),0x00.getB(),0x00.getB())

    private val mMacGetList = byteArrayOf(
        0xaa.getB(),
        0x04.getB(),
        0x36.getB(),
        0x00.getB()
    )

    /**
     * Same shape as wifiList1, except that index 2 holds 0x00 instead of 0xc1.
     */
    val mWifiList1 = byteArrayOf(
        0xaa.getB(), 0x14.getB(), 0x00.getB(), 0x01.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB())

    val mWifiList2 = byteArrayOf(
        0xaa.getB(), 0x14.getB(), 0x00.getB(), 0x02.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB())

    /**
     * Differs from wifipwdList1 only at index 2, where it holds 0x02 instead of 0xc2.
     */
    val mWifipwdList1 =
        byteArrayOf(
            0xaa.getB(),
            0x14.getB(),
            0x02.getB(),
            0x01.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )

    val mWifipwdList2 =
        byteArrayOf(
            0xaa.getB(),
            0x14.getB(),
            0x02.getB(),
            0x02.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )




    /**
     * sendUUID copies decoded bytes from index 3, so four bytes fill indices 3..6 and leave index
     * 7 for the check byte.
     */
    private val mUUIDList = byteArrayOf(
        0xaa.getB(),
        0x08.getB(),
        0x38.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB() )

    /**
     * One byte longer than timeList: index 3 holds a weekday value, 4..9 the date and time, 10..15
     * six bytes from userID, and 16 the check byte.
     */
    private val mTimeList =
        byteArrayOf(
            0xaa.getB(),
            0x11.getB(),
            0x04.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(),
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )

    private val mUpdataList = byteArrayOf(
        0xaa.getB(),
        0x06.getB(),
        0x06.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB()
    )

    private val mLpLiftList =
        byteArrayOf(
            0xaa.getB(),
            0x08.getB(),
        0x08.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )

    /**
     * Index 7 keeps a fixed 0x02 that sendMLiftLittle does not touch. mLiftLMaxist has the same
     * size and byte 2, but sendMLiftMax sets index 7 itself.
     */
    private val mLiftLLittleist =
        byteArrayOf(
            0xaa.getB(),
            0x09.getB(),
            0x0A.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x02.getB(),
            0x00.getB()
        )

    private val mLiftLMaxist =
        byteArrayOf(
            0xaa.getB(),
            0x09.getB(),
            0x0A.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )

    /**
     * Indices 3..6 start at 0xFF, the same value sendMLift writes for an omitted argument.
     */
    private val mLiftList = byteArrayOf(
        0xaa.getB(),
        0x08.getB(),
        0x0C.getB(),
        0xFF.getB(),
        0xFF.getB(),
        0xFF.getB(),
        0xFF.getB(),
        0x00.getB()
    )

    private val mInflationList =
        byteArrayOf(
            0xaa.getB(),
            0x06.getB(),
        0x10.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )

    /**
     * Shared by sendMInflationLittle and sendMInflationLittleDegree. Each of them rewrites indices
     * 5 and 6, so neither inherits the other's values, but both return this one array.
     */
    private val mLiftInflationLittle =
        byteArrayOf(
            0xaa.getB(),
            0x08.getB(),
        0x0E.getB(),
            0x00.getB(),
            0x00.getB(),
            0x05.getB(),
            0x05.getB(),
            0x00.getB()
        )

    private val mHeatList = byteArrayOf(
        0xaa.getB(),
        0x05.getB(),
        0x12.getB(),
        0x00.getB(),
        0x00.getB()
    )

    private val mModeList = byteArrayOf(
        0xaa.getB(),
        0x06.getB(),
        0x14.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB()
    )

    private val mShockList = byteArrayOf(
        0xaa.getB(),
        0x06.getB(),
        0x16.getB(),
        0x00.getB(),
        0x00.getB(),
        0x00.getB()
    )

    private val mShockModeList = byteArrayOf(
        0xaa.getB(),
        0x05.getB(),
        0x18.getB(),
        0x00.getB(),
        0x00.getB()
    )

    private val mShockTimeList = byteArrayOf(
        0xaa.getB(),
        0x05.getB(),
        0x1A.getB(),
        0x00.getB(),
        0x00.getB()
    )

    private val mLamList = byteArrayOf(
        0xaa.getB(),
        0x05.getB(),
        0x1C.getB(),
        0x00.getB(),
        0x00.getB()
    )

    private val mInflationTimeList =
        byteArrayOf(
            0xaa.getB(),
            0x07.getB(),
        0x1E.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )

    /**
     * Index 6 keeps a fixed 0x14 that sendMAwakenTime leaves alone, whereas in awakenTimeList that
     * byte is 0x00.
     */
    private val mAwakenTimeList =
        byteArrayOf(
            0xaa.getB(),
            0x08.getB(),
        0x20.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x14.getB(),
            0x00.getB()
        )

    private val mGetInfoList =
        byteArrayOf(
            0xaa.getB(),
            0x04.getB(),
        0x22.getB(),
            0x00.getB()
        )

    private val mALineList =
        byteArrayOf(
            0xaa.getB(),
            0x04.getB(),
        0x26.getB(),
            0x00.getB()
        )

    private val mStopList =
        byteArrayOf(
            0xaa.getB(),
            0x04.getB(),
        0x28.getB(),
            0x00.getB()
        )

    private val mRemoteSoundList =
        byteArrayOf(
            0xaa.getB(),
            0x05.getB(),
            0x3E.getB(),
            0x00.getB(),
            0x00.getB()
        )

    private val mSmartLevel =
        byteArrayOf(
            0xaa.getB(),
            0x07.getB(),
        0x45.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )

    private val mSmartModel =
        byteArrayOf(
            0xaa.getB(),
            0x06.getB(),
        0x49.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )

    private val mYoGaModel =
        byteArrayOf(
            0xaa.getB(),
            0x06.getB(),
            0x4B.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )

    private val mSmartSetting =
        byteArrayOf(
            0xaa.getB(),
            0x06.getB(),
        0x4D.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )

    private val mSmartSwitch =
        byteArrayOf(
            0xaa.getB(),
            0x05.getB(),
        0x56.getB(),
            0x00.getB(),
            0x00.getB()
        )

    /**
     * A 16-byte frame with no 0xaa header. senmBandDataList overwrites index 1 (0x18 here) with
     * its type and puts the getSumAnd result at index 15, the last slot.
     */
    private val mBandGetData =
        byteArrayOf(
            0x11.getB(),
            0x18.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            ,
            0x00.getB(), 0x00.getB()
        )

    /**
     * A 16-byte frame led by 0x18; only index 15 is ever rewritten.
     */
    private val mGetConnect =
        byteArrayOf(
            0x18.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            ,
            0x00.getB(), 0x00.getB()
        )

    /**
     * The six music templates are 5 bytes each and differ only at index 2 (0x58, 0x59, then 0x60
     * to 0x63). Their builders write index 3 and put the check byte at the literal index 4.
     */
    private val mMusicMode = byteArrayOf(
            0xAA.getB(),
            0x05.getB(),
        0x58.getB(),
            0x00.getB(),

            0x00.getB()

        )

    private val mMusicPlay =
        byteArrayOf(
            0xAA.getB(),
            0x05.getB(),
            0x59.getB(),
            0x00.getB(),
            0x00.getB()
        )


    private val mMusicVolume =
        byteArrayOf(
            0xAA.getB(),
            0x05.getB(),
            0x60.getB(),
            0x00.getB(),
            0x00.getB()
        )

    private val mMusicModeSwitch =
        byteArrayOf(
            0xAA.getB(),
            0x05.getB(),
        0x61.getB(),
            0x00.getB(),
            0x00.getB()
        )

    private val mMusicNextMode =
        byteArrayOf(
            0xAA.getB(),
            0x05.getB(),
            0x62.getB(),
            0x00.getB(),
            0x00.getB()
        )

    private val mMusicIndex =
        byteArrayOf(
            0xAA.getB(),
            0x05.getB(),
            0x63.getB(),
            0x00.getB(),
            0x00.getB()
        )

    /**
     * Copies list1 and list2 into fresh 20-byte arrays and encodes ssid with toByteArray, which is
     * UTF-8 by default in Kotlin. The first 15 bytes go into frame one from index 4, the rest into
     * frame two, and each frame gets its own check byte. The list always holds two frames, even
     * for an empty ssid. list1 and list2 must not exceed 20 bytes, or arraycopy throws.
     */
    fun sendSSIDAndPwd(ssid: String, list1: ByteArray, list2: ByteArray): ArrayList<ByteArray> {
        val wifi1 = byteArrayOf(
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )
        val wifi2 = byteArrayOf(
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )
        System.arraycopy(list1, 0, wifi1, 0, list1.size)
        System.arraycopy(list2, 0, wifi2, 0, list2.size)
        val list = ArrayList<ByteArray>(2)
        val bytes = ssid.toByteArray()
        // Fifteen bytes starting at index 4 end at index 18, which leaves index 19 for the check
        // byte. For example, a 20-byte SSID sends bytes 0..14 here and bytes 15..19 at indices
        // 4..8 of frame two.
        if (bytes.size <= 15)
            System.arraycopy(bytes, 0, wifi1, 4, bytes.size)
        else
            System.arraycopy(bytes, 0, wifi1, 4, 15)
        wifi1[wifi1.size - 1] = HexUtils.checkSum(wifi1)
        list.add(wifi1)
        // Only lengths 16..30 reach frame two, which holds up to 15 bytes at indices 4..18. For 15
        // bytes or fewer, frame two keeps just its template bytes, and beyond 30 bytes nothing
        // past the first 15 is sent.
        if (bytes.size in 16..30)
            System.arraycopy(bytes, 15, wifi2, 4, bytes.size - 15)
        wifi2[wifi2.size - 1] = HexUtils.checkSum(wifi2)
        list.add(wifi2)
        return list
    }

    /**
     * Writes data to index 3 through getB and refreshes the check byte at index 4; the shared
     * heatList is returned.
     */
    fun sendHeating(data: Int): ByteArray {
        heatList[3] = data.getB()
        heatList[heatList.size - 1] = HexUtils.checkSum(heatList)
        return heatList
    }

    /**
     * left goes to index 3 and right to index 4; the check byte at index 5 is computed after both
     * are written.
     */
    fun sendInflation(left: Int, right: Int): ByteArray {
        inflationList[3] = left.getB()
        inflationList[4] = right.getB()
        inflationList[inflationList.size - 1] = HexUtils.checkSum(inflationList)
        return inflationList
    }

    fun sendMode(data: Int): ByteArray {
        modeList[3] = data.getB()
        modeList[modeList.size - 1] = HexUtils.checkSum(modeList)
        return modeList
    }

    /**
     * The four argument bytes fill indices 3..6, and the check byte lands at index 7.
     */
    fun sendLPLift(st: Int, nd: Int, rd: Int, th: Int): ByteArray {
        lpLiftList[3] = st.getB()
        lpLiftList[4] = nd.getB()
        lpLiftList[5] = rd.getB()
        lpLiftList[6] = th.getB()
        lpLiftList[lpLiftList.size - 1] = HexUtils.checkSum(lpLiftList)
        return lpLiftList
    }

    /**
     * Same argument layout as sendLPLift, but written into the 10-byte liftList, whose fixed bytes
     * at 7 and 8 enter the check byte at index 9.
     */
    fun sendLift(st: Int, nd: Int, rd: Int, th: Int): ByteArray {
        liftList[3] = st.getB()
        liftList[4] = nd.getB()
        liftList[5] = rd.getB()
        liftList[6] = th.getB()
        liftList[liftList.size - 1] = HexUtils.checkSum(liftList)
        return liftList
    }

    /**
     * Takes Bytes directly, so no conversion happens; hour, minute and weeks fill indices 3..5 in
     * that order.
     */
    fun sendInflationTime(hour: Byte, minute: Byte, weeks: Byte): ByteArray {
        inflationTimeList[3] = hour
        inflationTimeList[4] = minute
        inflationTimeList[5] = weeks
        inflationTimeList[inflationTimeList.size - 1] = HexUtils.checkSum(inflationTimeList)
        return inflationTimeList
    }

    /**
     * Same layout as sendInflationTime but in a separate shared array, so the two builders never
     * overwrite each other's frames.
     */
    fun sendAwakenTime(hour: Byte, minute: Byte, weeks: Byte): ByteArray {
        awakenTimeList[3] = hour
        awakenTimeList[4] = minute
        awakenTimeList[5] = weeks
        awakenTimeList[awakenTimeList.size - 1] = HexUtils.checkSum(awakenTimeList)
        return awakenTimeList
    }

    fun sendBeat(): ByteArray {
        beatList[beatList.size - 1] = HexUtils.checkSum(beatList)
        return beatList
    }

    /**
     * Stamps the current local time from Calendar.getInstance(), together with the first six bytes
     * decoded from userID, into timeList.
     */
    fun sendTime(userID: String): ByteArray {
        val calendar = Calendar.getInstance()
        // The year is sent as an offset from 2000, so year 2000+n becomes n. Calendar.MONTH counts
        // from 0, hence the +1 on the next line, which turns January into 1.
        timeList[3] = (calendar.get(Calendar.YEAR) - 2000).getB()
        timeList[4] = (calendar.get(Calendar.MONTH) + 1).getB()
        timeList[5] = (calendar.get(Calendar.DAY_OF_MONTH)).getB()
        timeList[6] = (calendar.get(Calendar.HOUR_OF_DAY)).getB()
        timeList[7] = (calendar.get(Calendar.MINUTE)).getB()
        timeList[8] = (calendar.get(Calendar.SECOND)).getB()
        // HexUtils.toByteArray must yield at least six bytes, because exactly six are copied into
        // indices 9..14; fewer make System.arraycopy throw.
        val mac = HexUtils.toByteArray(userID)
        System.arraycopy(mac, 0, timeList, 9, 6)
        timeList[timeList.size - 1] = HexUtils.checkSum(timeList)
        return timeList
    }

    fun sendMacGetList() : ByteArray{
        mMacGetList[mMacGetList.size - 1] = HexUtils.checkSum(mMacGetList)
        return mMacGetList
    }

    /**
     * Splits the SSID exactly as sendSSIDAndPwd does: 15 bytes at index 4 of the first copy, SSIDs
     * of 16..30 bytes continuing in the second, and a check byte for each frame.
     */
    fun sendMSSIDAndPwd(ssid: String, list1: ByteArray, list2: ByteArray): ArrayList<ByteArray> {
        val wifi1 = byteArrayOf(
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )
        val wifi2 = byteArrayOf(
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )
        System.arraycopy(list1, 0, wifi1, 0, list1.size)
        System.arraycopy(list2, 0, wifi2, 0, list2.size)
        val list = ArrayList<ByteArray>(2)
        val bytes = ssid.toByteArray()
        if (bytes.size <= 15)
            System.arraycopy(bytes, 0, wifi1, 4, bytes.size)
        else
            System.arraycopy(bytes, 0, wifi1, 4, 15)
        wifi1[wifi1.size - 1] = HexUtils.checkSum(wifi1)
        list.add(wifi1)
        if (bytes.size in 16..30)
            System.arraycopy(bytes, 15, wifi2, 4, bytes.size - 15)
        wifi2[wifi2.size - 1] = HexUtils.checkSum(wifi2)
        list.add(wifi2)
        return list
    }

    /**
     * Decodes uuid with HexUtils.toByteArray and copies every decoded byte into mUUIDList from
     * index 3. It then sets the check byte at index 7 and logs the frame as hex.
     */
    fun sendUUID(uuid : String) : ByteArray{
        val uuidList = HexUtils.toByteArray(uuid)
        // Up to four bytes fit before the check byte. A fifth byte is replaced by the check byte,
        // and more than five make arraycopy throw.
        System.arraycopy(uuidList,0,mUUIDList,3,uuidList.size)
        mUUIDList[mUUIDList.size - 1] = HexUtils.checkSum(mUUIDList)

        val builder = StringBuilder(mUUIDList.size)
        for (item in mUUIDList) {
            builder.append(String.format("%02X ", item))
        }
        Log.i("sendUUID", "Write CMD:$builder")
        return mUUIDList
    }

    /**
     * Works like sendTime but is one byte wider: a weekday value at index 3 shifts the date and
     * time to indices 4..9 and the userID bytes to 10..15.
     */
    fun sendMTime(userID: String): ByteArray {
        val calendar = Calendar.getInstance()
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; numberToWeek receives
        // that raw value, and its result is what gets written here.
        mTimeList[3] = (numberToWeek(calendar.get(Calendar.DAY_OF_WEEK))).getB()
        mTimeList[4] = (calendar.get(Calendar.YEAR) - 2000).getB()
        mTimeList[5] = (calendar.get(Calendar.MONTH) + 1).getB()
        mTimeList[6] = (calendar.get(Calendar.DAY_OF_MONTH)).getB()
        mTimeList[7] = (calendar.get(Calendar.HOUR_OF_DAY)).getB()
        mTimeList[8] = (calendar.get(Calendar.MINUTE)).getB()
        mTimeList[9] = (calendar.get(Calendar.SECOND)).getB()
        val mac = HexUtils.toByteArray(userID)
        System.arraycopy(mac, 0, mTimeList, 10, 6)
        mTimeList[mTimeList.size - 1] = HexUtils.checkSum(mTimeList)
        return mTimeList
    }

    /**
     * mboard goes to index 3 and control to index 4, with the check byte at index 5.
     */
    fun sendMUpdata(mboard: Int, control: Int): ByteArray {
        mUpdataList[3] = mboard.getB()
        mUpdataList[4] = control.getB()
        mUpdataList[mUpdataList.size - 1] = HexUtils.checkSum(mUpdataList)
        return mUpdataList
    }

    /**
     * Same argument layout as sendLPLift, kept in its own array mLpLiftList.
     */
    fun sendMLPLift(st: Int, nd: Int, rd: Int, th: Int): ByteArray {
        mLpLiftList[3] = st.getB()
        mLpLiftList[4] = nd.getB()
        mLpLiftList[5] = rd.getB()
        mLpLiftList[6] = th.getB()
        mLpLiftList[mLpLiftList.size - 1] = HexUtils.checkSum(mLpLiftList)
        return mLpLiftList
    }

    /**
     * Writes indices 3..6 and leaves the fixed 0x02 at index 7, which is included in the check
     * byte at index 8.
     */
    fun sendMLiftLittle(st: Int, nd: Int, rd: Int, th: Int): ByteArray {
        mLiftLLittleist[3] = st.getB()
        mLiftLLittleist[4] = nd.getB()
        mLiftLLittleist[5] = rd.getB()
        mLiftLLittleist[6] = th.getB()
        mLiftLLittleist[mLiftLLittleist.size - 1] = HexUtils.checkSum(mLiftLLittleist)
        return mLiftLLittleist
    }

    /**
     * Also writes number at index 7, the byte that sendMLiftLittle keeps fixed in its own array;
     * the check byte goes at index 8.
     */
    fun sendMLiftMax(st: Int, nd: Int, rd: Int, th: Int, number:Int): ByteArray {
        mLiftLMaxist[3] = st.getB()
        mLiftLMaxist[4] = nd.getB()
        mLiftLMaxist[5] = rd.getB()
        mLiftLMaxist[6] = th.getB()
        mLiftLMaxist[7] = number.getB()
        mLiftLMaxist[mLiftLMaxist.size - 1] = HexUtils.checkSum(mLiftLMaxist)
        return mLiftLMaxist
    }

    /**
     * Each omitted argument is written as 0xFF rather than skipped, so values from an earlier call
     * never linger. For example, sendMLift(nd = 3) writes 0xFF at indices 3, 5 and 6 and getB of 3
     * at index 4.
     */
    fun sendMLift(st: Int?=null, nd: Int?=null, rd: Int?=null, th: Int?=null): ByteArray {
        if(st!=null)
            mLiftList[3] = st.getB()
        else
            mLiftList[3] = 0xFF.getB()
        if(nd!=null)
            mLiftList[4] = nd.getB()
        else
            mLiftList[4] = 0xFF.getB()
        if(rd!=null)
            mLiftList[5] = rd.getB()
        else
            mLiftList[5] = 0xFF.getB()
        if(th!=null)
            mLiftList[6] = th.getB()
        else
            mLiftList[6] = 0xFF.getB()
        mLiftList[mLiftList.size - 1] = HexUtils.checkSum(mLiftList)
        return mLiftList
    }

    fun sendMInflation(left: Int, right: Int): ByteArray {
        mInflationList[3] = left.getB()
        mInflationList[4] = right.getB()
        mInflationList[mInflationList.size - 1] = HexUtils.checkSum(mInflationList)
        return mInflationList
    }

    /**
     * Writes st and nd at indices 3 and 4 and resets indices 5 and 6 to 0x05.
     */
    fun sendMInflationLittle(st: Int, nd: Int): ByteArray {
        mLiftInflationLittle[3] = st.getB()
        mLiftInflationLittle[4] = nd.getB()
        mLiftInflationLittle[5] = 0x05.getB()
        mLiftInflationLittle[6] = 0x05.getB()
        mLiftInflationLittle[mLiftInflationLittle.size - 1] = HexUtils.checkSum(mLiftInflationLittle)
        return mLiftInflationLittle
    }

    /**
     * Builds the same frame as sendMInflationLittle but with 0x1E at indices 5 and 6. A frame
     * returned by either of the two is overwritten by the next call to either.
     */
    fun sendMInflationLittleDegree(st: Int, nd: Int): ByteArray {
        mLiftInflationLittle[3] = st.getB()
        mLiftInflationLittle[4] = nd.getB()
        mLiftInflationLittle[5] = 0x1E.getB()
        mLiftInflationLittle[6] = 0x1E.getB()
        mLiftInflationLittle[mLiftInflationLittle.size - 1] = HexUtils.checkSum(mLiftInflationLittle)
        return mLiftInflationLittle
    }

    fun sendMHeating(data: Int): ByteArray {
        mHeatList[3] = data.getB()
        mHeatList[mHeatList.size - 1] = HexUtils.checkSum(mHeatList)
        return mHeatList
    }

    /**
     * Takes raw Bytes for the two sides at indices 3 and 4; the check byte goes at index 5.
     */
    fun sendMMode(datal: Byte, datar: Byte): ByteArray {
        mModeList[3] = datal
        mModeList[4] = datar
        mModeList[mModeList.size - 1] = HexUtils.checkSum(mModeList)
        return mModeList
    }

    /**
     * head goes to index 3 and foot to index 4, with the check byte at index 5.
     */
    fun sendMShock(head: Int, foot: Int): ByteArray {
        mShockList[3] = head.getB()
        mShockList[4] = foot.getB()
        mShockList[mShockList.size - 1] = HexUtils.checkSum(mShockList)
        return mShockList
    }

    /**
     * sendMShockMode, sendMShockTime and sendMLam each write one byte at index 3 of their own
     * 5-byte array and the check byte at index 4.
     */
    fun sendMShockMode(data: Int): ByteArray {
        mShockModeList[3] = data.getB()
        mShockModeList[mShockModeList.size - 1] = HexUtils.checkSum(mShockModeList)
        return mShockModeList
    }

    fun sendMShockTime(data: Int): ByteArray {
        mShockTimeList[3] = data.getB()
        mShockTimeList[mShockTimeList.size - 1] = HexUtils.checkSum(mShockTimeList)
        return mShockTimeList
    }

    fun sendMLam(data: Int): ByteArray {
        mLamList[3] = data.getB()
        mLamList[mLamList.size - 1] = HexUtils.checkSum(mLamList)
        return mLamList
    }

    /**
     * The Bytes go in unchanged at indices 3..5, and the check byte goes at index 6, the last slot
     * of this 7-byte frame.
     */
    fun sendMInflationTime(hour: Byte, minute: Byte, weeks: Byte): ByteArray {
        mInflationTimeList[3] = hour
        mInflationTimeList[4] = minute
        mInflationTimeList[5] = weeks
        mInflationTimeList[mInflationTimeList.size - 1] = HexUtils.checkSum(mInflationTimeList)
        return mInflationTimeList
    }

    /**
     * hour, minute and weeks go to indices 3..5, index 6 keeps its fixed 0x14, and the check byte
     * goes at index 7.
     */
    fun sendMAwakenTime(hour: Byte, minute: Byte, weeks: Byte): ByteArray {
        mAwakenTimeList[3] = hour
        mAwakenTimeList[4] = minute
        mAwakenTimeList[5] = weeks
        mAwakenTimeList[mAwakenTimeList.size - 1] = HexUtils.checkSum(mAwakenTimeList)
        return mAwakenTimeList
    }

    /**
     * sendMGetInfoList, sendMALineList and sendMStopList take no input; each only refreshes the
     * check byte at index 3 of its 4-byte frame.
     */
    fun sendMGetInfoList() : ByteArray{
        mGetInfoList[mGetInfoList.size - 1] = HexUtils.checkSum(mGetInfoList)
        return mGetInfoList
    }

    fun sendMALineList() : ByteArray{
        mALineList[mALineList.size - 1] = HexUtils.checkSum(mALineList)
        return mALineList
    }

    fun sendMStopList() : ByteArray{
        mStopList[mStopList.size - 1] = HexUtils.checkSum(mStopList)
        return mStopList
    }

    /**
     * control goes to index 3, and the check byte to index 4.
     */
    fun sendRemoteSoundList(control: Int): ByteArray {
        mRemoteSoundList[3] = control.getB()
        mRemoteSoundList[mRemoteSoundList.size - 1] = HexUtils.checkSum(mRemoteSoundList)
        return mRemoteSoundList
    }

    /**
     * direction, position and level fill indices 3..5, and the check byte lands at index 6.
     */
    fun sendSmartLevelList(direction: Int, position: Int, level: Int): ByteArray {
        mSmartLevel[3] = direction.getB()
        mSmartLevel[4] = position.getB()
        mSmartLevel[5] = level.getB()
        mSmartLevel[mSmartLevel.size - 1] = HexUtils.checkSum(mSmartLevel)
        return mSmartLevel
    }

    /**
     * sendSmartModelList, sendYoGaModelList and sendSmartSettingList share one layout in separate
     * arrays: two argument bytes at indices 3 and 4 and the check byte at 5.
     */
    fun sendSmartModelList(direction: Int, state: Int): ByteArray {
        mSmartModel[3] = direction.getB()
        mSmartModel[4] = state.getB()
        mSmartModel[mSmartModel.size - 1] = HexUtils.checkSum(mSmartModel)
        return mSmartModel
    }

    fun sendYoGaModelList(direction: Int, state: Int): ByteArray {
        mYoGaModel[3] = direction.getB()
        mYoGaModel[4] = state.getB()
        mYoGaModel[mYoGaModel.size - 1] = HexUtils.checkSum(mYoGaModel)
        return mYoGaModel
    }

    fun sendSmartSettingList(direction: Int, model: Int): ByteArray {
        mSmartSetting[3] = direction.getB()
        mSmartSetting[4] = model.getB()
        mSmartSetting[mSmartSetting.size - 1] = HexUtils.checkSum(mSmartSetting)
        return mSmartSetting
    }

    /**
     * control goes to index 3, and the check byte to index 4.
     */
    fun sendSmartSwitchList(control: Int): ByteArray {
        mSmartSwitch[3] = control.getB()
        mSmartSwitch[mSmartSwitch.size - 1] = HexUtils.checkSum(mSmartSwitch)
        return mSmartSwitch
    }

    /**
     * Uses getSumAnd instead of checkSum, as do all the 16- to 20-byte frames below. Only index 1
     * changes between calls.
     */
    fun senmBandDataList(type: Byte): ByteArray {
        mBandGetData[1] = type
        mBandGetData[15] = HexUtils.getSumAnd(mBandGetData)
        return mBandGetData
    }

    fun senmGetConnectList(): ByteArray {
        mGetConnect[15] = HexUtils.getSumAnd(mGetConnect)
        return mGetConnect
    }

    /**
     * Builds two fresh 18-byte frames that differ only at index 1 (0x00 and 0x01). The first 14
     * SSID bytes go to indices 3..16 of the first frame, SSIDs of 15..28 bytes continue in the
     * second, and index 17 of each takes the getSumAnd result.
     */
    fun sendBandSSID(ssid: String): ArrayList<ByteArray> {
        val wifi1 = byteArrayOf(
            0x06.getB(),
            0x00.getB(),
            0x18.getB(),
            0x00.getB(),
            0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(),
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(),
            0x00.getB()
        )
        val wifi2 = byteArrayOf(
            0x06.getB(),
            0x01.getB(),
            0x18.getB(),
            0x00.getB(),
            0x00.getB()
            ,
            0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )
        val list = ArrayList<ByteArray>(2)
        val bytes = ssid.toByteArray()
        // For example, a 20-byte SSID puts bytes 0..13 in frame one and bytes 14..19 at indices
        // 3..8 of frame two. With 14 bytes or fewer, frame two carries only its header, and any
        // bytes beyond the 28th are not sent.
        if (bytes.size <= 14)
            System.arraycopy(bytes, 0, wifi1, 3, bytes.size)
        else
            System.arraycopy(bytes, 0, wifi1, 3, 14)
        wifi1[wifi1.size - 1] = HexUtils.getSumAnd(wifi1)
        list.add(wifi1)
        if (bytes.size in 15..28)
            System.arraycopy(bytes, 14, wifi2, 3, bytes.size - 14)
        wifi2[wifi2.size - 1] = HexUtils.getSumAnd(wifi2)
        list.add(wifi2)
        return list
    }

    /**
     * Fresh 16-byte frame led by 0x06, with SSID bytes from index 1 and the getSumAnd result at
     * index 15. Up to 14 bytes fit; a 15th is overwritten by the check byte, and longer input
     * makes arraycopy throw.
     */
    fun sendBandFSSID(ssid: String): ByteArray {
        val wifi = byteArrayOf(
            0x06.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )
        val bytes = ssid.toByteArray()
        System.arraycopy(bytes, 0, wifi, 1, bytes.size)
        wifi[wifi.size - 1] = HexUtils.getSumAnd(wifi)
        return wifi
    }

    /**
     * Same layout as sendBandFSSID under a 0x07 lead byte; the parameter named ssid is copied from
     * index 1 with the same 14 bytes of room.
     */
    fun sendBandPwd(ssid: String): ByteArray {
        val wifi = byteArrayOf(0x07.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB()
        )
        val bytes = ssid.toByteArray()
        System.arraycopy(bytes, 0, wifi, 1, bytes.size)
        wifi[wifi.size - 1] = HexUtils.getSumAnd(wifi)
        return wifi
    }

    /**
     * Copies the bytes of a fixed dotted string into a fresh 20-byte frame from index 1 and puts
     * the getSumAnd result at index 19.
     */
    fun sendBandIP(): ByteArray {
        val ip = byteArrayOf(0x09.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
            , 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB(), 0x00.getB()
        )

        val bytes = "203.0.113.10".toByteArray()
        System.arraycopy(bytes, 0, ip, 1, bytes.size)
        ip[ip.size - 1] = HexUtils.getSumAnd(ip)
        return ip
    }

    /**
     * Every byte is a fixed literal; only index 19 is computed.
     */
    fun sendBandPort(): ByteArray {
        val port = byteArrayOf(
            10.getB(),
            4.getB(),
            9.getB(),
            5.getB(),
            1.getB(),
            1.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )
        port[19] = HexUtils.getSumAnd(port)
        return port
    }

    /**
     * sendgetMac, sendgetIP, sendgetBattle and sendBandGetTime each return a fresh 16-byte frame.
     * These frames are fixed except for the getSumAnd result at index 15 and differ only in their
     * literal bytes.
     */
    fun sendgetMac(): ByteArray {
        val getMac = byteArrayOf(
            0x22.getB(),
            0x00.getB(),
            0x10.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )
        getMac[15] = HexUtils.getSumAnd(getMac)
        return getMac
    }

    /**
     * The template holds 0xAA at index 1, but it is always replaced by mo before the check byte is
     * taken.
     */
    fun sendgetOriginal(mo: Byte): ByteArray {
        val frame = byteArrayOf(
            0x16.getB(),
            0xAA.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )
        frame[1] = mo
        frame[15] = HexUtils.getSumAnd(frame)
        return frame
    }

    fun sendgetIP(): ByteArray {
        val getIP = byteArrayOf(
            0x10.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )
        getIP[15] = HexUtils.getSumAnd(getIP)
        return getIP
    }


    fun sendgetBattle(): ByteArray {
        val frame = byteArrayOf(
            0x13.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )
        frame[15] = HexUtils.getSumAnd(frame)
        return frame
    }


    /**
     * Builds the current local time as a 12-character string of two-digit fields: year minus 2000,
     * month, day, hour, minute and second. It decodes that string with HexUtils.toByteArray and
     * copies the result into a fresh frame from index 1, before the getSumAnd result at index 15.
     */
    fun sendBandTime(): ByteArray {
        val frame = byteArrayOf(
            0x01.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )
        val calendar = Calendar.getInstance()
        // For example, hour 9 and minute 5 contribute "09" and "05", so each field keeps two
        // characters and its position in the string stays fixed.
        var time = changeStr(calendar.get(Calendar.YEAR) - 2000)
        time += changeStr(calendar.get(Calendar.MONTH) + 1)
        time += changeStr(calendar.get(Calendar.DAY_OF_MONTH))
        time += changeStr(calendar.get(Calendar.HOUR_OF_DAY))
        time += changeStr(calendar.get(Calendar.MINUTE))
        time += changeStr(calendar.get(Calendar.SECOND))
        // Every decoded byte is copied, so the result must stay within indices 1..14 to keep the
        // check byte slot separate.
        val timeBytes = HexUtils.toByteArray(time)
        System.arraycopy(timeBytes, 0, frame, 1, timeBytes.size)
        frame[15] = HexUtils.getSumAnd(frame)
        return frame
    }

    /**
     * Pads 0..9 with a leading "0", so 7 becomes "07"; every other value, including 10 and above
     * or a negative number, goes straight to getS.
     */
    private fun changeStr(time: Int): String {
        when (time) {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9 -> return "0" + time.getS()
            else -> return time.getS()
        }
    }

    fun sendBandGetTime(): ByteArray {
        val frame = byteArrayOf(
            0x41.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB(),
            0x00.getB()
        )
        frame[15] = HexUtils.getSumAnd(frame)
        return frame
    }

    /**
     * Int.toByte keeps only the low 8 bits, so 257 becomes 1. The same truncation applies to the
     * other five music builders.
     */
    fun sendMusicModeList(control: Int): ByteArray {
        mMusicMode[3] = control.toByte()
        mMusicMode[4] = HexUtils.checkSum(mMusicMode)
        return mMusicMode
    }

    fun sendMusicPlayList(control: Int): ByteArray {
        mMusicPlay[3] = control.toByte()
        mMusicPlay[4] = HexUtils.checkSum(mMusicPlay)
        return mMusicPlay
    }

    fun sendMusicVolumeList(control: Int): ByteArray {
        mMusicVolume[3] = control.toByte()
        mMusicVolume[4] = HexUtils.checkSum(mMusicVolume)
        return mMusicVolume
    }

    fun sendMusicSwitchList(control: Int): ByteArray {
        mMusicModeSwitch[3] = control.toByte()
        mMusicModeSwitch[4] = HexUtils.checkSum(mMusicModeSwitch)
        return mMusicModeSwitch
    }

    fun sendMusicNextModeList(control: Int): ByteArray {
        mMusicNextMode[3] = control.toByte()
        mMusicNextMode[4] = HexUtils.checkSum(mMusicNextMode)
        return mMusicNextMode
    }

    fun sendMusicIndexList(control: Int): ByteArray {
        mMusicIndex[3] = control.toByte()
        mMusicIndex[4] = HexUtils.checkSum(mMusicIndex)
        return mMusicIndex
    }

    /**
     * These are mutable vars, unlike the const music states above, so any caller can change them
     * for every other user of BleRequest.
     */
    var MOBILE_MUSIC: Byte = 0x02
    var LOCAL_MUSIC: Byte = 0x01
}
