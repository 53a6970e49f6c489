package com.meltanix.pbase.bleservice.base

import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BleRequestTest {

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun mpeLiftFrameMarksUnsetActuatorsAndEndsWithXor() {
        assertArrayEquals(bytes(0xAA, 0x08, 0x0C, 0x0A, 0xFF, 0xFF, 0xFF, 0x5B), BleRequest.sendMLift(st = 10))
    }

    @Test
    fun chairFrameEndsWithTheSumOfItsBytes() {
        val frame = BleRequest.sendChairCom(BleRequest.ChairCom.HeadUp.com, 0x00)
        assertArrayEquals(bytes(0x6E, 0x01, 0x00, 0x24, 0x93), frame)
    }
}
