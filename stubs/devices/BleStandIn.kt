/*
 * Stand-in for the beds and chairs the app drives over Bluetooth LE, which can't be had here: each
 * one keeps its own state, takes the frames the app writes and answers with notifications. Radio
 * puts them within reach of Robolectric's Bluetooth. They run in the host (AppHost) and the tests,
 * not in the app.
 */
package devices

import java.util.UUID

/** A device in the phone's reach: its advertised name, its address and its GATT characteristics. */
abstract class BleStandIn(val name: String, val address: String) {
    abstract val service: UUID
    abstract val notify: UUID
    abstract val write: UUID

    /** A frame the app wrote: the notifications the device answers with. */
    abstract fun receive(frame: ByteArray): List<ByteArray>

    /** What the device is doing, for the console. */
    abstract fun state(): String

    companion object {
        /** The stand-in for an advertised name the app knows, at the Nth address. */
        fun of(name: String, n: Int): BleStandIn {
            val address = "C0:FF:EE:00:00:%02X".format(n + 1)
            return when {
                name.startsWith("QRRM") || name.startsWith("MPE_HJ008") -> StandInChair(name, address)
                name.contains("MPE_") || name.contains("BED_") -> StandInSmartBed(name, address)
                else -> throw IllegalArgumentException("no stand-in device takes the name $name (QRRM..., MPE_HJ008..., BED_...)")
            }
        }
    }
}
