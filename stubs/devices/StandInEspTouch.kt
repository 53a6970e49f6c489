/*
 * Stand-in for the devices that the app gives the home Wi-Fi by ESP-Touch (SmartConfig): the band
 * 2.0 (names starting band2) and the pressure pad (names starting pad). Not a Bluetooth device: it
 * listens on the LAN, as the real ones listen to the air, from its start until close().
 */
package devices

import java.io.Closeable
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.MulticastSocket

/**
 * Takes what the app's EsptouchTask sends to 234.1.1.1:7001 (or 255.255.255.255:7001), where only
 * the datagrams' lengths count: for byte i of the data, 256 + i, then 64 + its high nibble and 80 +
 * its low nibble (the guide's 512 to 515 carry nothing). The data: SSID length, password length,
 * SSID, password, the router's BSSID (6 bytes), the phone's IPv4 (4 bytes) and the XOR of them all.
 * Once it has them all, it joins that network: it reports itself online to the cloud
 * (BleStandIn.report, its id the MAC's 12 hex digits) and answers the phone on UDP 18266 with SSID
 * length + password length, its MAC and its IPv4 (this machine's loopback), each time the data has
 * come round (the app sends it over and over until it hears one).
 */
class StandInEspTouch(val name: String, val mac: String, private val console: (String) -> Unit) : Closeable {
    val deviceId = mac.replace(":", "").lowercase()
    /** The network it joined: SSID and password. */
    @Volatile var wifi: Pair<String, String>? = null
    private val socket = MulticastSocket(7001).apply { joinGroup(InetAddress.getByName("234.1.1.1")) }

    init {
        Thread({ listen() }, name).apply { isDaemon = true }.start()
    }

    private fun listen() {
        val data = HashMap<Int, Int>()
        var index = -1
        var high = -1
        while (true) {
            val packet = DatagramPacket(ByteArray(1024), 1024)
            try {
                socket.receive(packet)
            } catch (e: IOException) {
                return // closed
            }
            when (val length = packet.length) {
                in 256..511 -> index = length - 256
                in 64..79 -> high = length - 64
                in 80..95 -> if (index >= 0 && high >= 0) {
                    data[index] = (high shl 4) or (length - 80)
                    if (index == 12 + (data[0] ?: 0) + (data[1] ?: 0)) decode(data)?.let { join(it) }
                    index = -1
                    high = -1
                }
                else -> index = -1
            }
        }
    }

    /** The data once all its bytes came and their XOR holds. */
    private fun decode(data: Map<Int, Int>): ByteArray? {
        val bytes = ByteArray(13 + data[0]!! + data[1]!!) { (data[it] ?: return null).toByte() }
        return bytes.takeIf { it.dropLast(1).fold(0) { x, b -> x xor b.toInt() }.toByte() == it.last() }
    }

    private fun join(data: ByteArray) {
        val ssid = data[0].toInt()
        val pwd = data[1].toInt()
        val phone = InetAddress.getByAddress(data.copyOfRange(8 + ssid + pwd, 12 + ssid + pwd))
        if (wifi == null) {
            wifi = String(data, 2, ssid) to String(data, 2 + ssid, pwd)
            console("[$name] joined \"${wifi!!.first}\" (password \"${wifi!!.second}\") as $deviceId, tells the cloud it is online")
            BleStandIn.report(deviceId)
        }
        val answer = byteArrayOf((ssid + pwd).toByte()) + mac.split(":").map { it.toInt(16).toByte() } +
            InetAddress.getLoopbackAddress().address
        DatagramSocket().use { it.send(DatagramPacket(answer, answer.size, phone, 18266)) }
        console("[$name] answered the phone at ${phone.hostAddress}:18266")
    }

    override fun close() = socket.close()

    companion object {
        fun takes(name: String) = name.startsWith("band2") || name.startsWith("pad")

        /** The stand-ins for the names in the system property bedding.devices that it takes, each at its position's MAC. */
        fun named(console: (String) -> Unit) = System.getProperty("bedding.devices", "").split(",").map { it.trim() }
            .mapIndexedNotNull { i, name -> if (takes(name)) StandInEspTouch(name, "C0:FF:EE:E5:00:%02X".format(i + 1), console) else null }
    }
}
