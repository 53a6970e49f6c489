/*
 * Stand-in for the beds and chairs the app drives over Bluetooth LE, which can't be had here: each
 * one keeps its own state, takes the frames the app writes and answers with notifications. Radio
 * puts them within reach of Robolectric's Bluetooth. They run in the host (AppHost) and the tests,
 * not in the app.
 */
package devices

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

/** A device in the phone's reach: its advertised name, its address and its GATT characteristics. */
abstract class BleStandIn(val name: String, val address: String) {
    abstract val service: UUID
    abstract val notify: UUID
    abstract val write: UUID
    /** The service of the write characteristic: by default the notify one's. */
    open val writeService: UUID get() = service
    /** Its advert as a legacy LE scan hands it over (the scan record): its name (AD type 09). */
    open val scanRecord: ByteArray get() = byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray()

    /** A frame the app wrote: the notifications the device answers with. */
    abstract fun receive(frame: ByteArray): List<ByteArray>

    /** What the device is doing, for the console. */
    abstract fun state(): String

    companion object {
        /**
         * A device that has joined (or left) the home network tells the cloud, as the real ones do:
         * the stand-in API server (bedding.server) then counts it online and tells its owners' app.
         */
        fun report(deviceId: String, online: Boolean = true) {
            val server = System.getProperty("bedding.server") ?: return
            val c = URL("$server/device/report").openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.outputStream.use { it.write("deviceId=${URLEncoder.encode(deviceId, "UTF-8")}&online=$online".toByteArray()) }
            c.inputStream.use { it.readBytes() }
        }

        /** The stand-in for an advertised name the app knows, at the Nth address. */
        fun of(name: String, n: Int): BleStandIn {
            val address = "C0:FF:EE:00:00:%02X".format(n + 1)
            return when {
                // in the order of HomeBleFragment's name rules
                name.startsWith("QRRM") || name.startsWith("MPE_HJ008") -> StandInChair(name, address)
                name.contains("limos") -> StandInLimosBed(name, address)
                name.contains("HC-43") -> UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb").let {
                    StandInChair(name, address, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), it, it)
                }
                name.contains("MPE_HJ001") || name.contains("MPE_HJ006") -> StandInChair(name, address)
                name.contains("MPE_HJ00") -> throw IllegalArgumentException("the app leaves $name out (MPE_HJ00x: 001, 006, 008 only)")
                name.contains("MPE_HJ010") || name.contains("MPE_HJ011") || name.contains("MPE_HJ012") -> StandInChair(name, address)
                name.contains("MPE_") || name.contains("BED_") -> StandInSmartBed(name, address)
                name.contains("mpe_") || name.contains("Mpe") -> StandInMpe(name, address)
                name.startsWith("M800") -> StandInBand(name, address) // ConnectTipActivity's band scan
                else -> throw IllegalArgumentException("no stand-in device takes the name $name " +
                    "(QRRM..., MPE_HJ008..., M800..., ...limos..., ...HC-43..., MPE_HJ001, MPE_HJ006, MPE_HJ006-1, MPE_HJ010, MPE_HJ011, MPE_HJ012, BED_..., MPE_..., mpe_..., Mpe...)")
            }
        }
    }
}
