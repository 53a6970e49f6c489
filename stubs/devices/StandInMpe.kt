/*
 * Stand-in for the MPE chairs and beds (advertised as mpe_..., MpeV2..., MpeV3..., MpeV4B-1): its
 * motors, air springs, heat, massage, lamp, presets, timers, Wi-Fi, remote, smart adapt and
 * speaker change as the app's frames say.
 */
package devices

import java.util.UUID

/**
 * Takes the app's frames, AA LENGTH COMMAND PAYLOAD XOR (XOR: of all the bytes before it), and
 * answers the query (22) and each change with its status (23, in the field order the app's
 * BleDataManager reads), sent in notifications of 20 bytes at most; each Wi-Fi packet (00, 02)
 * with its acknowledgement (01, 03: packet, 1 if taken; a password under 8 bytes is not), and the
 * id query (36) with its id (37). Once on the Wi-Fi (its password taken), it reports itself online to
 * the cloud by that id. Motors and air springs are in percent; each lift frame moves a motor by STEP
 * (the app repeats the frame while a button is held).
 * In its name, -D makes a double bed and -Y a double bed that moves both sides as one; -P plays
 * its music from the phone instead of its own speaker. MpeV4B-1, the AI-adapt bed, also reports
 * its strong-adapt switch.
 */
class StandInMpe(name: String, address: String) : BleStandIn(name, address) {
    override val service: UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
    override val notify: UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
    override val write: UUID = notify

    /** Single (1), double (2) or double moving as one (3). */
    val type = if (name.contains("-D")) 2 else if (name.contains("-Y")) 3 else 1
    val ai = name.contains("MpeV4B-1")
    /** The id it answers the id query with, and reports itself by. */
    val id = "MPE${address.replace(":", "").takeLast(8)}"
    /** The four motors, in the order of the lift frames. */
    val motors = IntArray(4)
    var left = 50
    var right = 50
    var heat = 0
    /** Bit 0 head, bit 1 foot. */
    var massage = 0
    var massageMode = 0
    var massageTime = 0
    var lamp = 0
    /** Air supply and wake alarm: hour, minute, weekdays (bit 0 Monday ... bit 6 Sunday; 0 is off). */
    val air = IntArray(3)
    val awake = IntArray(3)
    var ssid = ""
    var password = ""
    var wifi = false
    var aLine = false
    var sound = 5
    /** 1: its own speaker, 2: the phone's. */
    var musicLocal = if (name.contains("-P")) 2 else 1
    /** 1 playing, 2 paused. */
    var playState = 2
    var track = 0
    var volume = 8
    /** Smart adapt and yoga: bit 0 left, bit 4 right. */
    var smart = 0
    var yoga = 0
    /** The smart-adapt way per side (left, right). */
    val ways = IntArray(2)
    /** Firmness levels: left back, waist, hip, right back, waist, hip. */
    val levels = IntArray(6) { 3 }
    var strong = 0
    var clock = "-"
    var user = "-"
    var preset = "-"
    /** The positions the bed goes to and stores, by name. */
    val presets = linkedMapOf("LIE" to intArrayOf(0, 0, 0, 0), "CASUAL" to intArrayOf(40, 20, 40, 20),
        "DSLEEP" to intArrayOf(10, 15, 10, 15), "RELAX" to intArrayOf(30, 30, 30, 30), "PREGNANT" to intArrayOf(25, 10, 25, 10),
        "SLEEP_AID" to intArrayOf(15, 5, 15, 5), "OFFICE" to intArrayOf(60, 0, 60, 0), "AWAKE" to intArrayOf(50, 0, 50, 0),
        "YOGA" to intArrayOf(0, 20, 0, 20))
    var refused = 0
    private val ssidBytes = ByteArray(30)
    private val passwordBytes = ByteArray(30)

    @Synchronized
    override fun receive(frame: ByteArray): List<ByteArray> {
        val b = IntArray(frame.size) { frame[it].toInt() and 0xFF }
        if (b.size < 4 || b[0] != 0xAA || b[1] != b.size || b.dropLast(1).fold(0) { x, v -> x xor v } != b.last()) {
            refused++
            return emptyList()
        }
        when (b[2]) {
            0x22, 0x28 -> {}
            0x00, 0x02 -> {
                val pack = b[3]
                val text = if (b[2] == 0x00) ssidBytes else passwordBytes
                if (pack == 1) text.fill(0)
                frame.copyInto(text, if (pack == 1) 0 else 15, 4, 19)
                val value = String(text.copyOf(text.indexOf(0).takeIf { it >= 0 } ?: text.size))
                val ok = b[2] == 0x00 || value.toByteArray().size >= 8
                if (b[2] == 0x00) ssid = value else if (ok) password = value
                val ack = frame(b[2] + 1, pack, if (ok) 1 else 0)
                if (b[2] == 0x00 || pack == 1 || !ok) return listOf(ack)
                wifi = ssid.isNotEmpty()
                if (wifi) report(id)
                return listOf(ack) + status()
            }
            0x04 -> {
                clock = "20%02d-%02d-%02d %02d:%02d:%02d".format(b[4], b[5], b[6], b[7], b[8], b[9])
                user = (10..15).joinToString("") { "%02X".format(b[it]) }
                return emptyList()
            }
            0x08, 0x0A -> for (k in 0..3) when (b[3 + k]) { // 1 up, 2 down
                1 -> motors[k] = (motors[k] + if (b[2] == 0x08) STEP else b[7]).coerceAtMost(100)
                2 -> motors[k] = (motors[k] - if (b[2] == 0x08) STEP else b[7]).coerceAtLeast(0)
            }
            0x0C -> for (k in 0..3) if (b[3 + k] != 0xFF) motors[k] = b[3 + k].coerceIn(0, 100)
            0x0E -> {
                left = inflate(left, b[3], b[5])
                right = inflate(right, b[4], b[6])
            }
            0x10 -> {
                if (b[3] != 0) left = b[3].coerceIn(5, 100)
                if (b[4] != 0) right = b[4].coerceIn(5, 100)
            }
            0x12 -> heat = b[3]
            0x14 -> mode(b[3], b[4])
            0x16 -> {
                for ((bit, on) in listOf(1 to b[3], 2 to b[4])) when (on) {
                    1 -> massage = massage or bit
                    2 -> massage = massage and bit.inv()
                }
                if (massage == 0) {
                    massageMode = 0
                    massageTime = 0
                } else if (massageMode == 0) {
                    massageMode = 1
                    massageTime = 1
                }
            }
            0x18 -> massageMode = b[3] + 1 // the app sends 0 to 2 for modes 1 to 3
            0x1A -> massageTime = b[3]
            0x1C -> lamp = b[3]
            0x1E -> for (i in 0..2) air[i] = b[3 + i]
            0x20 -> for (i in 0..2) awake[i] = b[3 + i]
            0x26 -> aLine = !aLine
            0x36 -> return listOf(frame(0x37, *id.map { it.code }.toIntArray()))
            0x3E -> sound = (sound + if (b[3] == 1) 1 else -1).coerceIn(0, 10)
            0x45 -> if (b[3] in 1..2 && b[4] in 1..3 && b[5] in 1..5) levels[(b[3] - 1) * 3 + b[4] - 1] = b[5]
            0x49 -> if (b[4] == 1) {
                smart = smart or side(b[3])
                yoga = yoga and side(b[3]).inv()
            } else {
                smart = smart and side(b[3]).inv()
            }
            0x4B -> if (b[4] == 1) {
                yoga = side(b[3])
                smart = smart and side(b[3]).inv()
            } else {
                yoga = yoga and side(b[3]).inv()
            }
            0x4D -> if (b[3] in 1..2) ways[b[3] - 1] = b[4]
            0x56 -> strong = b[3]
            0x58 -> {}
            0x59 -> playState = b[3]
            0x60 -> volume = b[3]
            0x61 -> musicLocal = b[3]
            0x62 -> {
                track = (track + 1) % TRACKS
                playState = 1
            }
            0x63 -> {
                track = b[3] % TRACKS
                playState = 1
            }
            else -> {
                refused++
                return emptyList()
            }
        }
        return status()
    }

    private fun inflate(value: Int, direction: Int, by: Int) = when (direction) {
        1 -> (value + by).coerceAtMost(100)
        2 -> (value - by).coerceAtLeast(5)
        else -> value
    }

    /** Bit of a side: 1 left, 2 right. */
    private fun side(s: Int) = if (s == 1) 0x01 else 0x10

    /** Goes to, or stores the motors in, the preset of each side's code (0: that side stays); a single bed takes the left code for all. */
    private fun mode(l: Int, r: Int) {
        val sides = if (type == 2) listOf(l to 0..1, r to 2..3) else listOf((if (l != 0) l else r) to 0..3)
        for ((code, range) in sides) {
            val (name, store) = MODES[code] ?: continue
            preset = name
            val p = presets.getValue(name)
            for (k in range) if (store) p[k] = motors[k] else motors[k] = p[k]
        }
    }

    /** The status: AA, length, 23, the fields in MPEBedBeen's order, XOR; in 20-byte notifications. */
    private fun status(): List<ByteArray> {
        val p = mutableListOf(type) + motors.toList() + listOf(left, right, heat, massage, massageMode, massageTime, lamp) +
            air.toList() + awake.toList() + listOf(if (wifi) 1 else 0, musicLocal, playState, yoga, smart) + ways.toList() +
            levels.toList() + listOf(sound) + if (ai) listOf(strong) else emptyList()
        return frame(0x23, *p.toIntArray()).toList().chunked(20) { it.toByteArray() }
    }

    private fun frame(command: Int, vararg payload: Int): ByteArray {
        val f = ByteArray(payload.size + 4)
        f[0] = 0xAA.toByte()
        f[1] = f.size.toByte()
        f[2] = command.toByte()
        for (i in payload.indices) f[3 + i] = payload[i].toByte()
        f[f.size - 1] = f.dropLast(1).fold(0) { x, v -> x xor v.toInt() }.toByte()
        return f
    }

    private fun bits(v: Int) = "L${if (v and 0x01 != 0) "+" else "-"} R${if (v and 0x10 != 0) "+" else "-"}"

    @Synchronized
    override fun state() = "motors ${motors.joinToString("/")} air $left/$right heat $heat massage " +
        "${listOf("off", "head", "foot", "head+foot")[massage]} mode $massageMode time ${massageTime * 10}min lamp ${if (lamp == 1) "on" else "off"} " +
        "preset $preset | air-supply ${schedule(air)} awake ${schedule(awake)} | wifi \"$ssid\" ${if (wifi) "on" else "off"} | " +
        "vol $sound A-line ${if (aLine) "on" else "off"} | music ${if (musicLocal == 1) "bed" else "phone"} " +
        "${if (playState == 1) "playing" else "paused"} #$track vol $volume | smart ${bits(smart)} yoga ${bits(yoga)} " +
        "way ${ways.joinToString("/")} lvl L${levels.take(3).joinToString("/")} R${levels.drop(3).joinToString("/")}" +
        (if (ai) " strong $strong" else "") + ", clock $clock user $user" + if (refused > 0) ", refused $refused" else ""

    private fun schedule(s: IntArray) = if (s[2] == 0) "off" else "%02d:%02d wk %02X".format(s[0], s[1], s[2])

    companion object {
        const val STEP = 5
        /** The tracks the speaker holds (the app's assets/device_music.json). */
        const val TRACKS = 6
        /** Mode codes: the preset, and whether the code stores the position (else it goes there). */
        val MODES = mapOf(0x01 to ("LIE" to true), 0x02 to ("LIE" to false), 0x03 to ("CASUAL" to true), 0x04 to ("CASUAL" to false),
            0x05 to ("DSLEEP" to true), 0x06 to ("DSLEEP" to false), 0x07 to ("RELAX" to true), 0x08 to ("RELAX" to false),
            0x09 to ("PREGNANT" to true), 0x0A to ("PREGNANT" to false), 0x0E to ("SLEEP_AID" to true), 0x0F to ("SLEEP_AID" to false),
            0x10 to ("OFFICE" to true), 0x11 to ("OFFICE" to false), 0x0C to ("AWAKE" to false), 0x0D to ("YOGA" to false))
    }
}
