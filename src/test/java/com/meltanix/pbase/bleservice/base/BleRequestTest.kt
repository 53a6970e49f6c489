/*
 * Checks the exact bytes BleRequest builds for four bed families: an XOR-checked MPE lift frame,
 * the MPE Wi-Fi text split into numbered packets, a chair frame that ends in a byte sum, and a
 * Limos frame that StandInLimosBed.decrypt turns back into its command.
 */
package com.meltanix.pbase.bleservice.base

import devices.StandInLimosBed
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BleRequestTest {

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun mpeLiftFrameMarksUnsetActuatorsAndEndsWithXor() {
        // Worked check: AA^08^0C^0A = A4, then the three FFs give 5B, A4, 5B; the length byte 08
        // is the size of the whole frame.
        assertArrayEquals(bytes(0xAA, 0x08, 0x0C, 0x0A, 0xFF, 0xFF, 0xFF, 0x5B), BleRequest.sendMLift(st = 10))
    }

    @Test
    fun mpeWifiTextGoesInTwoPacketsOf15Bytes() {
        val (first, second) = BleRequest.sendMSSIDAndPwd("HomeNetwork-5G-2024", BleRequest.mWifipwdList1, BleRequest.mWifipwdList2)
        // The 19-character SSID fills 15 text bytes of the first 20-byte packet, with the command
        // 02 at byte 2, the packet number at 3, text at 4 to 18 and the XOR at 19; the remaining 4
        // characters go into the zero-padded second packet.
        assertEquals(listOf(20, 0x02, 1, "HomeNetwork-5G-"), listOf(first.size, first[2].toInt(), first[3].toInt(), String(first, 4, 15)))
        assertEquals(listOf(2, "2024"), listOf(second[3].toInt(), String(second, 4, 15).trimEnd('\u0000')))
        for (f in listOf(first, second)) assertEquals(f.dropLast(1).fold(0) { x, b -> x xor b.toInt() }.toByte(), f.last())
    }

    @Test
    fun chairFrameEndsWithTheSumOfItsBytes() {
        val frame = BleRequest.sendChairCom(BleRequest.ChairCom.HeadUp.com, 0x00)
        // 0x6E + 0x01 + 0x00 + 0x24 = 0x93.
        assertArrayEquals(bytes(0x6E, 0x01, 0x00, 0x24, 0x93), frame)
    }

    @Test
    fun limosFrameIsTheCommandTeaEncryptedWithTheSumOfItsBytes() {
        val frame = BleRequest.sendLimosCom(BleRequest.LimosCom.Casual.com)
        assertEquals(listOf(10, 0xDD, frame.take(9).sumOf { it.toInt() and 0xFF } and 0xFF),
            listOf(frame.size, frame[0].toInt() and 0xFF, frame[9].toInt() and 0xFF))
        // The decrypted last byte, 2F, is the low byte of 0xAA + 0x84 + 0x01 = 0x12F.
        assertArrayEquals(bytes(0xAA, 0x84, 0x00, 0x00, 0x00, 0x00, 0x01, 0x2F), StandInLimosBed.decrypt(frame.copyOfRange(1, 9)))
    }
}
