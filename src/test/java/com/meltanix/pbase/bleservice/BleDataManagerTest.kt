/*
 * Feeds hand-built bed frames into the shared BleDataManager through setDataChangedMessage and
 * checks what its listeners receive, for three device types chosen with initData. Each frame is
 * AA, total length, command, payload and an XOR check byte, as built by frame. The tests show four
 * things. A report split over two notifications is delivered once, when it is whole. A frame
 * failing its check is skipped, and a valid frame after it in the same buffer still parses. Longer
 * reports from other beds fill fields that shorter reports leave at 0.
 */
package com.meltanix.pbase.bleservice

import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.bleservice.been.SmartBedBeen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BleDataManagerTest {
    /**
     * getInstance hands every test the same manager, which is why tearDown resets it after each
     * one.
     */
    private val manager = BleDataManager.getInstance()

    @After
    fun tearDown() {
        manager.clear()
        manager.clearData()
    }

    /** AA, length, command, payload, XOR of the bytes before it. */
    private fun frame(command: Int, payload: ByteArray): ByteArray {
        val f = ByteArray(payload.size + 4)
        f[0] = 0xAA.toByte(); f[1] = f.size.toByte(); f[2] = command.toByte()
        payload.copyInto(f, 3)
        // The check byte XORs every byte before it, AA and length included; a 2-byte payload makes
        // a 6-byte frame with f[1] = 6.
        f[f.size - 1] = f.dropLast(1).fold(0) { x, b -> x xor b.toInt() }.toByte()
        return f
    }

    @Test
    fun mpeStatusReportSplitOverNotificationsReachesTheScreenFields() {
        manager.initData("00:11:22:33:44:55", BleType.MPEBED.status, 0)
        val seen = mutableListOf<MPEBedBeen>()
        // Each entry is copied so it keeps the values of its own call, even if the same object is
        // passed again later.
        manager.addMPEDataChangedListener { seen.add(it.copy()) }
        val payload = ByteArray(32).also { it[7] = 3; it[8] = 1; it[11] = 1; it[25] = 4 }
        val report = frame(0x23, payload)

        // Payload byte i is frame byte i + 3, and the 32-byte payload makes a 36-byte frame, so
        // this 20-byte piece ends mid-payload and must not reach the listener.
        manager.setDataChangedMessage(report.copyOfRange(0, 20))
        assertEquals(0, seen.size)
        manager.setDataChangedMessage(report.copyOfRange(20, report.size))

        assertEquals(1, seen.size)
        assertEquals(3.toByte(), seen[0].heatLevel)
        assertEquals(1.toByte(), seen[0].shockSwitch)
        assertEquals(1.toByte(), seen[0].lamSwitch)
        assertEquals(4.toByte(), seen[0].leftBackLevel)

        // Adding one byte makes a 33-byte payload; its last byte, here 1, is the one read into
        // smart_strong_switch.
        manager.setDataChangedMessage(frame(0x23, payload + 1)) // the AI-adapt bed's longer report
        assertEquals(1.toByte(), seen[1].smart_strong_switch)
    }

    @Test
    fun aFrameWithABadChecksumIsDroppedAndTheNextOneStillParses() {
        manager.initData("00:11:22:33:44:55", BleType.MPECTB.status, 0)
        val seen = mutableListOf<MPEBedBeen>()
        manager.addMPEDataChangedListener { seen.add(it.copy()) }
        // The bad frame is AA 06 01 01 01 with its XOR raised by one; the good frame follows in
        // the same buffer, so parsing has to pick up again at its AA.
        val bad = frame(0x01, byteArrayOf(1, 1)).also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }

        manager.setDataChangedMessage(bad + frame(0x03, byteArrayOf(2, 1)))

        assertEquals(1, seen.size)
        // The command byte 3 lands in wifiorderID, and the two payload bytes land in wifipack and
        // wifistatue.
        assertEquals(listOf<Byte>(3, 2, 1), listOf(seen[0].wifiorderID, seen[0].wifipack, seen[0].wifistatue))
    }

    @Test
    fun smartBedStatusCarriesTheSchedulesAfterTheMode() {
        manager.initData("00:11:22:33:44:55", BleType.SmartBed.status, 0)
        val seen = mutableListOf<SmartBedBeen>()
        manager.addDataChangedListener { seen.add(it.copy()) }
        val payload = ByteArray(34).also {
            it[0] = 3; it[6] = 60; it[8] = 62; it[22] = 10; it[25] = 4; it[26] = 1
            // Payload bytes 27 to 33 hold the schedules after mode at 26; byte 30 stays 0 and is
            // not asserted.
            byteArrayOf(22, 30, 0x1F, 0, 7, 5, 0x41).copyInto(it, 27)
        }

        manager.setDataChangedMessage(frame(0xB0, payload.copyOf(27))) // an older bed's report stops at the mode
        manager.setDataChangedMessage(frame(0xB0, payload))

        assertEquals(listOf<Byte>(3, 60, 62, 10, 4, 1), seen[0].run { listOf(heatLevel, rPresureCurVal, lHeartBeat, high1, high4, mode) })
        // The first report is 27 bytes and ends at mode, so its awake fields stay 0.
        assertEquals(listOf<Byte>(0, 0, 0), seen[0].run { listOf(awake_hour, awake_minute, awake_weeks) })
        assertEquals(listOf<Byte>(22, 30, 0x1F, 7, 5, 0x41), seen[1].run { listOf(tire_hour, tire_minute, weeks, awake_hour, awake_minute, awake_weeks) })
    }
}
