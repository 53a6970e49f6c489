/*
 * Feeds mattress link frames to MyBedCmdService.parseFrame through one shared buffer, so each
 * frame is written over what earlier frames left. Results arrive over RxBus as CmdEvent and
 * MattressInfo and collect in heard. They are subscribed when the test instance is built and
 * unsubscribed in tearDown before the service is destroyed. Outgoing frames are checked through
 * PacketBuilder.buildPacket, and the last test runs a real ConnectionThread against a loopback
 * ServerSocket.
 */
package mirivia.cn.smartbedsdk.service

import app.util.PacketBuilder
import app.util.RxBus
import com.meltanix.bedding.StandInApi
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import mirivia.cn.smartbedsdk.MattressInfo
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import smartbed.sdk.core.config.NetConfig2
import smartbed.sdk.core.event.CmdEvent

/** The mattress link's frames: ATG out, and in, GTA answers and AA 55 AA state frames, read from the reader's reused 640-byte buffer. */
@RunWith(RobolectricTestRunner::class)
class MattressFramesTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own created service.
     */
    private val controller = Robolectric.buildService(MyBedCmdService::class.java).create()
    private val service = controller.get()
    private val heard = ArrayList<Any>()
    private val subscriptions = listOf(CmdEvent::class.java, MattressInfo::class.java).map { RxBus.getInstance().subscribe(it) { e: Any -> heard.add(e) } }
    /** What the reader last read, over what an earlier, longer read left there. */
    private val buffer = ByteArray(640) { 0x7B }

    @Before
    fun setUp() {
        service.timeoutWatcher = service.ConnectionTimer() // the link's watchdog, as the connected link has it
    }

    @After
    fun tearDown() {
        subscriptions.forEach { RxBus.getInstance().unsubscribe(it) }
        controller.destroy()
    }

    /**
     * Writes from index 0 only and narrows each Int to a byte, so 0xAA is stored as -86 and bytes
     * past the frame keep older contents.
     */
    private fun read(vararg frame: Int) = frame.forEachIndexed { i, b -> buffer[i] = b.toByte() }

    /**
     * Lays out "GTA", four fixed bytes, a two-byte length of data.size + 1 covering cmd and data,
     * then cmd, data, a zero byte and CR LF; gta(64, 0) writes the length as 0, 2.
     */
    private fun gta(cmd: Int, vararg data: Int) = read('G'.code, 'T'.code, 'A'.code, 0x12, 0x34, 0x56, 0x78, 0, data.size + 1, cmd, *data, 0, 0x0D, 0x0A)

    @Test
    fun aLongCommandCarriesItsTwoByteLengthAndASumThatCancelsIt() {
        val payload = ByteArray(300) { 'a'.code.toByte() }
        val frame = PacketBuilder.buildPacket(57, payload)
        assertArrayEquals(byteArrayOf(0x41, 0x54, 0x47, 0x12, 0x34, 0x56, 0x78, 0x01, 0x2D, 57), frame.copyOfRange(0, 10))
        assertEquals(313, frame.size)
        // Indices 9 to 310 hold the cmd, the payload and one closing byte; 57 + 300 × 97 = 29157,
        // which is 229 mod 256, so that byte is 27 and the sum is 0.
        assertEquals(0, frame.copyOfRange(9, 311).sum() and 0xff)
    }

    @Test
    fun aGtaAnswerIsReadByItsOwnLengthAndItsStatusByte() {
        // Six data bytes under cmd 114 are read as a MAC, stored in NetConfig2.mac and sent
        // colon-separated.
        gta(114, 0xC0, 0xFF, 0xEE, 0x6A, 0x00, 0x06)
        service.parseFrame(buffer)
        assertEquals("C0FFEE6A0006", NetConfig2.mac)
        // A status byte of 0 reports success and 1 reports failed, in the order sent.
        gta(64, 0)
        service.parseFrame(buffer)
        gta(57, 1)
        service.parseFrame(buffer)
        assertEquals(listOf("114 C0:FF:EE:6A:00:06", "64 success", "57 failed"), heard.map { it as CmdEvent }.map { "${it.code} ${it.payload}" })
    }

    @Test
    fun aStateFrameGivesEachSidesJsonAndOneLongerThanTheBufferIsDropped() {
        val json = "{\"status_0\":{\"BP\":[{\"AI\":1}]},\"status_1\":{\"BP\":[{\"AI\":5}]}}".toByteArray()
        // A state frame is AA 55 AA, a two-byte length and that many JSON bytes.
        read(0xAA, 0x55, 0xAA, 0, json.size, *json.map { it.toInt() }.toIntArray())
        service.parseFrame(buffer)
        // A length of 0x0280 = 640 plus the five header bytes cannot fit in 640, so heard.single()
        // shows this frame produced nothing.
        read(0xAA, 0x55, 0xAA, 0x02, 0x80)
        service.parseFrame(buffer)
        val info = heard.single() as MattressInfo
        assertEquals(listOf("{\"BP\":[{\"AI\":1}]}", "{\"BP\":[{\"AI\":5}]}"), listOf(info.status_0, info.status_1))
    }

    @Test
    fun aFrameTheReadCutsShortIsNotFilledOutWithTheLastReadsBytes() {
        val json = "[{\"id\":1}]".toByteArray()
        // Cmd -104 narrows to the byte 0x98.
        gta(-104, *json.map { it.toInt() }.toIntArray())
        // 13 framing bytes plus the JSON make exactly one whole answer.
        val answer = buffer.copyOf(13 + json.size)
        // Port 0 picks a free port and backlog 1 allows the single connection.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { door ->
            service.connectedThread = service.ConnectionThread(Socket(door.inetAddress, door.localPort)).apply { start() }
            door.accept().use { mattress ->
                mattress.getOutputStream().write(answer)
                StandInApi.until { heard.size == 1 }
                // Only 12 bytes of a second answer arrive, while the buffer still holds the first
                // answer's tail, which would complete it.
                mattress.getOutputStream().write(answer.copyOf(12)) // the next answer's first bytes, the rest still on its way
                StandInApi.pass(500)
                // After 500 ms just the first event may be there, showing the cut-short frame was
                // not completed from stale bytes.
                assertEquals(listOf(-104), heard.map { (it as CmdEvent).code })
            }
        }
    }
}
