/*
 * Stand-in for a chair (advertised as QRRM... or MPE_HJ008...), and for the beds and chair that take
 * the same frames (MPE_HJ001, MPE_HJ006, MPE_HJ006-1, MPE_HJ010, MPE_HJ011, MPE_HJ012 and HC-43): its
 * motors, memories, massage, timer and lamp move as the app's commands say.
 */
package devices

import java.util.UUID

/**
 * Takes the app's 5-byte chair frames, 6E 01 00 COMMAND SUM (SUM: the low byte of the sum of the
 * four before it), and answers each one it accepts with the same frame, as an acknowledgement.
 * Head, centre and foot are in percent of their travel; each up or down frame moves one of them
 * by STEP (the app repeats the frame while a button is held). HC-43 has its own characteristics,
 * one for both notify and write.
 */
class StandInChair(name: String, address: String,
    override val service: UUID = UUID.fromString("d44bc439-abfd-45a2-b575-925416129602"),
    override val notify: UUID = UUID.fromString("d44bc439-abfd-45a2-b575-925416129601"),
    override val write: UUID = UUID.fromString("d44bc439-abfd-45a2-b575-925416129600")) : BleStandIn(name, address) {

    var head = 0
    var centre = 0
    var foot = 0
    var headMassage = 0
    var footMassage = 0
    var massageMode = 1
    var timer = 0
    var lamp = false
    /** The stored positions (head, centre, foot) by name: the presets, and the user's memories 1 to 3. */
    val memories = linkedMapOf("TV" to intArrayOf(60, 0, 30), "ANTI" to intArrayOf(20, 0, 0),
        "ZG" to intArrayOf(30, 10, 40), "CASUAL" to intArrayOf(40, 0, 20),
        "M1" to intArrayOf(0, 0, 0), "M2" to intArrayOf(0, 0, 0), "M3" to intArrayOf(0, 0, 0))
    var refused = 0

    override fun receive(frame: ByteArray): List<ByteArray> {
        val sum = frame.take(4).sumOf { it.toInt() and 0xFF } and 0xFF
        if (frame.size != 5 || frame[0] != 0x6E.toByte() || frame[1] != 0x01.toByte() || sum != (frame[4].toInt() and 0xFF)) {
            refused++
            return emptyList()
        }
        when (frame[3].toInt() and 0xFF) {
            0x24 -> head = move(head, STEP)
            0x25 -> head = move(head, -STEP)
            0x3F -> centre = move(centre, STEP)
            0x40 -> centre = move(centre, -STEP)
            0x26 -> foot = move(foot, STEP)
            0x27 -> foot = move(foot, -STEP)
            0x29 -> { head = move(head, STEP); foot = move(foot, STEP) }
            0x2A -> { head = move(head, -STEP); foot = move(foot, -STEP) }
            0x31 -> { head = 0; centre = 0; foot = 0 }
            0x64 -> store("TV")
            0x69 -> store("ANTI")
            0x66 -> store("ZG")
            0x65 -> store("CASUAL")
            0x2B -> store("M1")
            0x2C -> store("M2")
            0x2D -> store("M3")
            0x58 -> recall("TV")
            0x46 -> recall("ANTI")
            0x45 -> recall("ZG")
            0x59 -> recall("CASUAL")
            0x2E -> recall("M1")
            0x2F -> recall("M2")
            0x30 -> recall("M3")
            0x4C -> headMassage = (headMassage + 1) % 4
            0x4E -> footMassage = (footMassage + 1) % 4
            0x48 -> massageMode = massageMode % 3 + 1
            0x5F -> timer = 10
            0x63 -> timer = 20
            0x61 -> timer = 30
            0x3C -> lamp = !lamp
            else -> {
                refused++
                return emptyList()
            }
        }
        return listOf(frame.copyOf())
    }

    private fun move(position: Int, by: Int) = (position + by).coerceIn(0, 100)

    private fun store(memory: String) {
        memories[memory] = intArrayOf(head, centre, foot)
    }

    private fun recall(memory: String) {
        val (h, c, f) = memories.getValue(memory)
        head = h
        centre = c
        foot = f
    }

    override fun state() = "head $head% centre $centre% foot $foot%, massage head $headMassage foot $footMassage " +
        "mode $massageMode, timer ${timer}min, lamp ${if (lamp) "on" else "off"}"

    companion object {
        const val STEP = 5
    }
}
