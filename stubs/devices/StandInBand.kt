/*
 * Stand-in for the M800 sleep band (its 13-character id, M800..., in the manufacturer-specific
 * field of its advert): it takes the home Wi-Fi and the band server's address the app gives it over
 * Bluetooth, then joins the network.
 */
package devices

import java.nio.ByteBuffer
import java.util.UUID
import java.util.zip.CRC32

/**
 * Takes the app's requests as the band SDK's WiFiConfigHelper writes them, SocketFrames in pieces
 * of 20 bytes (version, from, gallery, type 2, frame count, frame number, serial, message type,
 * content, the CRC32 of all that, "$_@-"), and answers each in one notification with a frame of
 * type 3, the same serial and message type, its content led by status 0: 514 (device info) with
 * its id, type and version; 930 gives it the server's address (at 0) and port (at 32); 928 the
 * Wi-Fi's SSID (at 0), password flag (33) and password (34). With the Wi-Fi it joins the network
 * and tells the cloud it is online (BleStandIn.report). Its name is its id.
 */
class StandInBand(name: String, address: String) : BleStandIn(name, address) {
    override val service: UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
    override val notify: UUID = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb")
    override val writeService: UUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb")
    override val write: UUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb")
    override val scanRecord = super.scanRecord + byteArrayOf((name.length + 1).toByte(), 0xFF.toByte()) + name.toByteArray()

    var server = ""
    var port = 0
    var ssid = ""
    var password = ""
    var online = false
    var refused = 0
    /** The pieces of the frame being written. */
    private var pieces = ByteArray(0)

    init {
        require(name.length == 13) { "a band's name is its 13-character id (M800 and 9 more): $name" }
    }

    @Synchronized
    override fun receive(frame: ByteArray): List<ByteArray> {
        pieces += frame
        if (!pieces.copyOfRange(maxOf(0, pieces.size - 4), pieces.size).contentEquals(END)) return emptyList()
        val f = ByteBuffer.wrap(pieces)
        val content = pieces.copyOfRange(15, maxOf(15, pieces.size - 8))
        val crc = CRC32().apply { update(pieces, 0, maxOf(0, pieces.size - 8)) }.value.toInt()
        pieces = ByteArray(0)
        if (f.limit() < 23 || f.getInt(f.limit() - 8) != crc || f.get(6) != 2.toByte()) {
            refused++
            return emptyList()
        }
        val answer = when (f.getShort(13).toInt()) {
            514 -> ByteBuffer.allocate(20).putShort(0).put(name.toByteArray()).put(0).putShort(TYPE).putShort(VERSION).array()
            930 -> {
                server = text(content, 0, 32)
                port = ByteBuffer.wrap(content).getShort(32).toInt() and 0xFFFF
                ByteArray(2)
            }
            928 -> {
                ssid = text(content, 0, 32)
                password = if (content[33] == 1.toByte()) text(content, 34, 65) else ""
                report(name)
                online = true
                ByteArray(2)
            }
            else -> {
                refused++
                return emptyList()
            }
        }
        return listOf(reply(f.getInt(2), f.getShort(11), f.getShort(13), answer))
    }

    /** The text in that field, up to its first 0. */
    private fun text(content: ByteArray, at: Int, size: Int) =
        String(content, at, content.copyOfRange(at, at + size).indexOf(0).takeIf { it >= 0 } ?: size)

    /** A reply frame (from 2, the device; type 3) with that content. */
    private fun reply(gallery: Int, serial: Short, type: Short, content: ByteArray): ByteArray {
        val body = ByteBuffer.allocate(15 + content.size).put(0).put(2).putInt(gallery).put(3).putShort(1).putShort(0)
            .putShort(serial).putShort(type).put(content).array()
        return ByteBuffer.allocate(body.size + 8).put(body).putInt(CRC32().apply { update(body) }.value.toInt()).put(END).array()
    }

    @Synchronized
    override fun state() = "server $server:$port, wifi \"$ssid\" password \"$password\", ${if (online) "online" else "offline"}" +
        if (refused > 0) ", refused $refused" else ""

    companion object {
        val END = "\$_@-".toByteArray()
        /** The M800's type (the SDK's DEVICE_TYPE_M800) and its firmware version, in hundredths. */
        const val TYPE: Short = 38
        const val VERSION: Short = 123
    }
}
