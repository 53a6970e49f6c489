/*
 * Stand-in for a Limos bed (advertised with limos in its name): its head and foot motors and its
 * memory move as the app's commands say.
 */
package devices

import java.nio.ByteBuffer
import java.util.UUID

/**
 * Takes the app's 10-byte frames, DD C0..C7 SUM (SUM: the low byte of the sum of the nine before
 * it), where C0..C7 is the command AA COMMAND 00 00 00 00 01 SUM encrypted with TEA (KEY, ROUNDS,
 * the block as two big-endian words), and answers each one it accepts with the same frame, as an
 * acknowledgement. Head and foot are in percent of their travel; each up or down frame moves them
 * by STEP (the app repeats the frame while a button is held).
 */
class StandInLimosBed(name: String, address: String) : BleStandIn(name, address) {
    override val service: UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
    override val notify: UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
    override val write: UUID = notify

    var head = 0
    var foot = 0
    /** The stored position (head, foot). */
    var memory = intArrayOf(0, 0)
    var refused = 0

    override fun receive(frame: ByteArray): List<ByteArray> {
        val command = if (frame.size == 10 && frame[0] == 0xDD.toByte() && sum(frame, 9) == frame[9])
            decrypt(frame.copyOfRange(1, 9)) else null
        if (command == null || command[0] != 0xAA.toByte() || command[6] != 0x01.toByte() || sum(command, 7) != command[7]) {
            refused++
            return emptyList()
        }
        when (command[1].toInt() and 0xFF) {
            0x12 -> head = move(head, STEP)
            0x13 -> head = move(head, -STEP)
            0x22 -> foot = move(foot, STEP)
            0x23 -> foot = move(foot, -STEP)
            0x50 -> { head = move(head, STEP); foot = move(foot, STEP) }
            0x51 -> { head = move(head, -STEP); foot = move(foot, -STEP) }
            0x81 -> { head = 0; foot = 0 }
            0x82 -> memory = intArrayOf(head, foot)
            0x83 -> { head = memory[0]; foot = memory[1] }
            0x84 -> { head = CASUAL[0]; foot = CASUAL[1] }
            else -> {
                refused++
                return emptyList()
            }
        }
        return listOf(frame.copyOf())
    }

    private fun move(position: Int, by: Int) = (position + by).coerceIn(0, 100)

    /** The low byte of the sum of the first n bytes. */
    private fun sum(bytes: ByteArray, n: Int) = bytes.take(n).sumOf { it.toInt() and 0xFF }.toByte()

    override fun state() = "head $head% foot $foot%, memory head ${memory[0]}% foot ${memory[1]}%" +
        if (refused > 0) ", refused $refused" else ""

    companion object {
        const val STEP = 5
        /** The casual position (head, foot). */
        val CASUAL = intArrayOf(40, 20)
        val KEY = intArrayOf(0, 0, 0, 0)
        const val ROUNDS = 16
        const val DELTA = 0x9E3779B9.toInt()

        /** The 8-byte block, TEA-decrypted: the rounds of the encryption undone in reverse order. */
        fun decrypt(block: ByteArray): ByteArray {
            val words = ByteBuffer.wrap(block)
            var v0 = words.int
            var v1 = words.int
            var sum = DELTA * ROUNDS
            repeat(ROUNDS) {
                v1 -= ((v0 shl 4) + KEY[2]) xor (v0 + sum) xor ((v0 ushr 5) + KEY[3])
                v0 -= ((v1 shl 4) + KEY[0]) xor (v1 + sum) xor ((v1 ushr 5) + KEY[1])
                sum -= DELTA
            }
            return ByteBuffer.allocate(8).putInt(v0).putInt(v1).array()
        }
    }
}
