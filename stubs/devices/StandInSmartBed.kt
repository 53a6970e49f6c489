/*
 * Stand-in for a smart bed (advertised as BED_... or MPE_...): its lifts, air springs, heat,
 * Wi-Fi, schedules and clock change as the app's frames say, and a sleeper of its own lies on the
 * left side.
 */
package devices

import java.util.UUID

/**
 * Takes the app's frames, AA LENGTH COMMAND PAYLOAD XOR (XOR: of all the bytes before it), and
 * answers each one it accepts with its status report (B0), sent in notifications of 20 bytes at
 * most. Heights (left head, right head, left foot, right foot) run from 0 to 23; each lift frame
 * moves a side by STEP while its button is held (the app repeats the frame). The air springs reach
 * the firmness they are set to by the next report.
 */
class StandInSmartBed(name: String, address: String) : BleStandIn(name, address) {
    override val service: UUID = UUID.fromString("00003000-0606-0505-0404-030302020101")
    override val notify: UUID = UUID.fromString("00003002-0606-0505-0404-030302020101")
    override val write: UUID = UUID.fromString("00003001-0606-0505-0404-030302020101")

    /** Left head, right head, left foot, right foot. */
    val heights = IntArray(4)
    var left = 50
    var right = 50
    var heat = 0
    var mode = 0
    var ssid = ""
    var password = ""
    var wifi = false
    /** Air supply and wake alarm: hour, minute, weekdays (bit 0 Monday ... bit 6 Sunday; 0 is off). */
    val air = IntArray(3)
    val wake = IntArray(3)
    var clock = "-"
    var user = "-"
    var beats = 0
    var reports = 0
    var refused = 0
    private val ssidBytes = ByteArray(30)
    private val passwordBytes = ByteArray(30)

    /** The app's timer thread (the self-check) writes beside the main thread. */
    @Synchronized
    override fun receive(frame: ByteArray): List<ByteArray> {
        val b = IntArray(frame.size) { frame[it].toInt() and 0xFF }
        if (b.size < 4 || b[0] != 0xAA || b[1] != b.size || b.dropLast(1).fold(0) { x, v -> x xor v } != b.last()) {
            refused++
            return emptyList()
        }
        when (b[2]) {
            0xC1, 0xC2 -> {
                val text = if (b[2] == 0xC1) ssidBytes else passwordBytes
                if (b[3] == 1) text.fill(0)
                frame.copyInto(text, if (b[3] == 1) 0 else 15, 4, 19)
                val value = String(text.copyOf(text.indexOf(0).takeIf { it >= 0 } ?: text.size))
                if (b[2] == 0xC1) ssid = value else password = value
                if (b[2] == 0xC2 && b[3] == 2) wifi = ssid.isNotEmpty()
            }
            0xC3 -> {
                clock = "20%02d-%02d-%02d %02d:%02d:%02d".format(b[3], b[4], b[5], b[6], b[7], b[8])
                user = (9..14).joinToString("") { "%02X".format(b[it]) }
            }
            0xC4 -> heat = b[3].coerceIn(0, 5)
            0xC5 -> {
                left = b[3]
                right = b[4]
            }
            0xC7 -> for (i in 0..3) heights[i] = b[3 + i].coerceIn(0, MAX)
            0xD7 -> { // directions for left head, left foot, right head, right foot: 1 up, 2 down
                for ((i, corner) in listOf(0, 2, 1, 3).withIndex()) when (b[3 + i]) {
                    1 -> heights[corner] = (heights[corner] + STEP).coerceAtMost(MAX)
                    2 -> heights[corner] = (heights[corner] - STEP).coerceAtLeast(0)
                }
            }
            0xC8 -> for (i in 0..2) air[i] = b[3 + i]
            0xD1 -> for (i in 0..2) wake[i] = b[3 + i]
            0xC9 -> beats++
            0xD8 -> mode = b[3]
            else -> {
                refused++
                return emptyList()
            }
        }
        return report().toList().chunked(20) { it.toByteArray() }
    }

    /** The status: AA 26 B0, then the fields in SmartBedBeen's order, then the XOR. */
    private fun report(): ByteArray {
        reports++
        val p = IntArray(34)
        p[0] = heat
        p[1] = left
        p[2] = right
        p[5] = left
        p[6] = right
        p[7] = if (wifi) 1 else 0
        p[8] = 60 + reports % 7 // the sleeper's heart beat and breath
        p[9] = 15 + reports % 3
        heights.copyInto(p, 22)
        p[26] = mode
        p[27] = air[0]
        p[28] = air[1]
        p[29] = air[2]
        p[31] = wake[0]
        p[32] = wake[1]
        p[33] = wake[2]
        val f = ByteArray(p.size + 4)
        f[0] = 0xAA.toByte()
        f[1] = f.size.toByte()
        f[2] = 0xB0.toByte()
        for (i in p.indices) f[3 + i] = p[i].toByte()
        f[f.size - 1] = f.dropLast(1).fold(0) { x, v -> x xor v.toInt() }.toByte()
        return f
    }

    @Synchronized
    override fun state() = "head L ${heights[0]} R ${heights[1]} foot L ${heights[2]} R ${heights[3]}, firmness L $left R $right, " +
        "heat $heat, wifi \"$ssid\" ${if (wifi) "on" else "off"}, air ${schedule(air)}, wake ${schedule(wake)}, " +
        "clock $clock user $user, beats $beats" + if (refused > 0) ", refused $refused" else ""

    private fun schedule(s: IntArray) = if (s[2] == 0) "off" else "%02d:%02d wk %02X".format(s[0], s[1], s[2])

    companion object {
        const val STEP = 2
        const val MAX = 23
    }
}
