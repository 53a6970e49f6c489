/*
 * Checks that a SmartMattressOrder command reaches MyBedCmdService's send queue as one framed
 * message. The frame is ATG, 12 34 56 78, 00, a length byte, the command byte, a JSON payload, a
 * check byte and CR LF. The service is created under Robolectric, given a ConnectionThread over an
 * unconnected Socket and a fresh CommandQueue, and destroyed at the end.
 */
package mirivia.cn.smartbedsdk.service

import mirivia.cn.smartbedsdk.RegulateParm
import mirivia.cn.smartbedsdk.SmartMattressOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class MyBedCmdServiceTest {

    @Test
    fun aCommandFromTheOrderIsQueuedForTheMattressAsAChecksummedFrame() {
        val controller = Robolectric.buildService(MyBedCmdService::class.java).create()
        val service = controller.get()
        // a link that has no socket streams: the constructor stops before starting any thread
        service.connectedThread = service.ConnectionThread(Socket())
        service.sendQueue = service.CommandQueue()

        SmartMattressOrder().setPressureDefend(RegulateParm.SWITCH_STATUS.SWITCH_ON)

        val frame = service.sendQueue.queue.single()
        val payload = "{\"switch\":${RegulateParm.SWITCH_STATUS.SWITCH_ON.value()}}".toByteArray()
        // -94 is the signed form of the command byte 0xA2, and the length byte is one more than
        // the JSON payload's size.
        assertArrayEquals("ATG".toByteArray() + byteArrayOf(0x12, 0x34, 0x56, 0x78, 0, (payload.size + 1).toByte(), -94),
            frame.copyOfRange(0, 10))
        assertArrayEquals(payload, frame.copyOfRange(10, 10 + payload.size))
        // the checksum byte makes command + payload + checksum 0 modulo 256
        assertEquals(0, (frame.copyOfRange(9, frame.size - 2).sum()) and 0xff)
        assertArrayEquals(byteArrayOf(0x0D, 0x0A), frame.copyOfRange(frame.size - 2, frame.size))
        controller.destroy()
    }
}
