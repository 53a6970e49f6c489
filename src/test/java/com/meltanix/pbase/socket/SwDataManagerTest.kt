/*
 * Sends the server's initDevice JSON, which carries an MPE status frame as hex strings, into
 * SwDataManager's bedDataChangedMessage and checks what bed listeners get and what mpeBeen holds.
 * A good frame reaches the listener once. A frame whose XOR is off by one changes neither the
 * listener count nor mpeBeen, and the next good frame still applies. The listener is removed in
 * finally because getInstance returns a shared manager and this class has no teardown.
 */
package com.meltanix.pbase.socket

import com.google.gson.Gson
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SwDataManagerTest {
    /** The server's initDevice message, read as MainSocketService reads it: the 23 status, each byte as two hex digits (its XOR, with AA in it, above 7F). */
    private fun message(payload: IntArray, badSum: Boolean = false): WsBedDataInfo {
        // The length byte is the payload size plus 4, so a 32-value state gives a 36-byte frame:
        // AA, 36, 23, the 32 values, then the XOR.
        val frame = intArrayOf(0xAA, payload.size + 4, 0x23) + payload
        val sum = frame.fold(0) { x, v -> x xor v } xor if (badSum) 1 else 0
        val hex = (frame + sum).joinToString(",") { "\"%02X\"".format(it) }
        return Gson().fromJson("""{"type":"initDevice","deviceId":"MPE0A1B2C3D","statusCode":0,"data":[$hex]}""", WsBedDataInfo::class.java)
    }

    @Test
    fun aBedsStateInHexReachesTheScreensAndOneWithABadChecksumChangesNothing() {
        val manager = SwDataManager.getInstance()
        val seen = mutableListOf<MPEBedBeen>()
        val listener: (MPEBedBeen) -> Unit = { seen.add(it.copy()) }
        manager.addBedDataChangedListener(listener)
        try {
            // Offsets here: 0x1E = 30 goes to high1 at 1, 0x0A = 10 to high3 at 3, and 0x5F = 95
            // and 0x0F = 15 to the two pressures at 5 and 6. Bytes 7 to 11 follow in the listed
            // order.
            val state = IntArray(32).also { it[0] = 1; it[1] = 0x1E; it[3] = 0x0A; it[5] = 0x5F; it[6] = 0x0F; it[7] = 3; it[8] = 3; it[9] = 2; it[10] = 3; it[11] = 1 }
            manager.bedDataChangedMessage = message(state)
            assertEquals(listOf(30, 10, 95, 15, 3, 3, 2, 3, 1), seen.single().run {
                listOf(high1, high3, lPresureCurVal, rPresureCurVal, heatLevel, shockSwitch, shockMode, shockTime, lamSwitch).map { it.toInt() }
            })

            // 0x28 = 40 changes only high1, so the assertions can tell whether the bad frame was
            // applied.
            val moved = state.copyOf().also { it[1] = 0x28 }
            manager.bedDataChangedMessage = message(moved, badSum = true)
            assertEquals(1, seen.size)
            assertEquals(30, manager.mpeBeen.high1.toInt())
            manager.bedDataChangedMessage = message(moved) // the next whole one still reads
            assertEquals(listOf(40, 10), seen.last().run { listOf(high1, high3).map { it.toInt() } })
        } finally {
            manager.removeBedDataChangedListener(listener)
        }
    }
}
