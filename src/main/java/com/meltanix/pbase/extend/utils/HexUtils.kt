/*
 * Byte-level helpers for a binary protocol: they build and parse big-endian integers and hex
 * strings, compute one-byte checksums, pack weekday selections into a bitmask and run a keyed
 * mixing routine. Encrypt relies on the private byteToInt and intToByte pair to move between bytes
 * and 32-bit words.
 */
package com.meltanix.pbase.extend.utils

import android.text.TextUtils
import com.meltanix.pbase.been.WeekBeen
import com.meltanix.pbase.extend.i
import kotlin.experimental.xor

object HexUtils {

    /**
     * Reads the list as big-endian, so the last byte is least significant; for example [0x01,
     * 0x02] gives 0x0102 = 258.
     */
    fun bytesToInt(byteList: List<Byte>): Int {
        var result = 0
        for (i in byteList.indices) {
            val s = (byteList[byteList.size - i - 1].toInt() and 0xff) shl i * 8
            result = result or s
        }
        return result
    }

    /**
     * XORs every byte except the final one; an empty or single-byte array returns 0.
     */
    fun checkSum(data: ByteArray): Byte {
        var checkSum: Byte = 0
        val n = data.size - 1
        for (i in 0 until n) checkSum = (checkSum xor data[i]).toByte()
        return checkSum
    }

    /**
     * Adds all bytes but the last, wrapping modulo 256, so [0x80, 0x90, x] gives 0x10.
     */
    fun getSumAnd(data: ByteArray): Byte {
        var sum: Byte = 0
        val n = data.size - 1
        for (i in 0 until n) sum = (sum + data[i]).toByte()
        return sum
    }

    fun getSum(data: ByteArray): Byte {
        var sum: Byte = 0
        val n = data.size - 1
        for (i in 0 until n) sum = (sum + data[i]).toByte()
        return sum
    }

    /**
     * For example, 300 becomes "12c", which parses to 0x12C and yields 0x2C.
     */
    fun intToHexByte(value: Int): Byte {
        var mValue = Integer.toHexString(value)
        if (mValue.length == 1) {
            mValue = "0$mValue"
        }
        // Parses the hex digits as base 16 and keeps the low eight bits.
        return mValue.toLong(16).toByte()
    }

    fun stringToString(text: String?): String? {
        return text
    }

    /**
     * Throws NumberFormatException for non-numeric input; only a nine-digit hex result is padded
     * to ten digits.
     */
    fun userIdToHexString(value: String): String {
        var hex = java.lang.Long.toHexString(value.toLong())
        if (hex.length == 9) {
            hex = "0$hex"
        }
        return hex
    }

    /**
     * Needs at least eight bytes from offset and four key ints. The first two big-endian words are
     * mixed over `times` rounds, and the returned array holds all whole words of content from
     * index 0.
     */
    fun encrypt(
        content: ByteArray,
        offset: Int,
        key: IntArray,
        times: Int
    ): ByteArray {

        var intArray = byteToInt(content, offset)

        var x = intArray[0]
        var y = intArray[1]
        val s = 0
        val key0 = key[0]
        val key1 = key[1]
        val key2 = key[2]
        val key3 = key[3]

        var sum = s
        var i = 0
        val delta = -0x61c88647
        while (i < times) {
            i++
            sum += delta
            // Infix xor binds looser than + and shl, so each line XORs three sums; shr is
            // arithmetic and keeps the sign bit.
            x += y + sum xor (y shl 4) + key0 xor (y shr 5) + key1
            y += x + sum xor (x shl 4) + key2 xor (x shr 5) + key3
        }

        intArray[0] = x
        intArray[1] = y

        return intToByte(intArray, 0)

    }

    /**
     * Starts with bits 0 to 4 set, then sets or clears bit i for each list index; [true, false,
     * true] gives 0x1D.
     */
    fun weekToByte(list: List<WeekBeen>): Int {
        var weeksByte = 0x1f
        for (i in list.indices) {
            val b = list[i]
            if (b.select) {
                val bit = 1 shl i
                weeksByte = weeksByte or bit
            } else {
                val bit = 1 shl i
                weeksByte = weeksByte and bit.inv()
            }
        }
        return weeksByte
    }

    /**
     * Updates the given list in place from bit i of the byte and returns that same list.
     */
    fun byteToweek(
        weeksByte: Byte,
        list: java.util.ArrayList<WeekBeen>,
    ): java.util.ArrayList<WeekBeen> {
        for (i in list.indices) {
            val b = list[i]
            b.select = (weeksByte.i shr i) and 1 == 1
        }
        return list
    }

    /**
     * Appends the first component of each selected entry plus two spaces, after byteToweek has
     * overwritten the list's select flags.
     */
    fun byteToString(
        weeksByte: Byte,
        list: java.util.ArrayList<WeekBeen>,
    ): String {
        var weekText = ""
        for ((week, select) in byteToweek(weeksByte, list)) {
            if (select) weekText += "$week  "
        }
        return weekText
    }


    /**
     * Reads pairs of characters, so an odd trailing character is ignored; "0aFF" gives [0x0A,
     * 0xFF].
     */
    fun toByteArray(hexString: String): ByteArray {
        if (TextUtils.isEmpty(hexString)) throw IllegalArgumentException("this hexString must not be empty")
        val mHexString = hexString.lowercase()
        val len = mHexString.length / 2
        val byteArray = ByteArray(len)
        var i = 0
        var j = 0
        while (j < len) {
            val high = (Character.digit(mHexString[i], 16) and 0xff).toByte()
            val low = (Character.digit(mHexString[i + 1], 16) and 0xff).toByte()
            byteArray[j] = (high.i shl 4 or low.i).toByte()
            j++
            i += 2
        }
        return byteArray
    }

    /**
     * Each byte becomes two uppercase digits, for example -1 gives "FF" and 10 gives "0A".
     */
    fun byteArrayToStringArray(bytes: ByteArray): List<String> {
        val stringList = ArrayList<String>(bytes.size)
        for (byte in bytes) {
            var mByte = byte.toInt()
            if (mByte < 0) mByte += 256
            var hexStr = mByte.toString(16).uppercase()
            if (hexStr.length < 2) hexStr = "0$hexStr"
            stringList.add(hexStr)
        }
        return stringList
    }

    /**
     * Assembles big-endian words starting at offset; the top byte needs no unsigned fix because
     * its sign bits shift out.
     */
    private fun byteToInt(bs: ByteArray, offset: Int): IntArray {
        val v = IntArray(bs.size shr 2)

        var i: Int = 0
        var j = offset
        while (j < bs.size) {
            val k0 = transform(bs[j + 3])
            val k1 = transform(bs[j + 2]) shl 8
            val k2 = transform(bs[j + 1]) shl 16
            val k3 = bs[j].toInt() shl 24
            v[i] = k0 or k1 or k2 or k3
            i++
            j += 4
        }

        return v
    }

    private fun transform(temp: Byte): Int {
        var t = temp.toInt()
        if (t < 0) t += 256
        return t
    }

    /**
     * Writes each word big-endian, so 0x01020304 becomes [1, 2, 3, 4].
     */
    private fun intToByte(beforeFormat: IntArray, offset: Int): ByteArray {
        val formatResult = ByteArray(beforeFormat.size shl 2)
        var i = 0
        var j = offset
        while (j < formatResult.size) {
            formatResult[j + 3] = (beforeFormat[i] and 0xff).toByte()
            formatResult[j + 2] = (beforeFormat[i] shr 8 and 0xff).toByte()
            formatResult[j + 1] = (beforeFormat[i] shr 16 and 0xff).toByte()
            formatResult[j] = (beforeFormat[i] shr 24 and 0xff).toByte()
            i++
            j += 4
        }
        return formatResult
    }

}
