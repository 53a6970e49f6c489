package com.meltanix.bedding.beddings.base.speech

import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest.MpeCom
import com.meltanix.pbase.bleservice.base.BleRequest.sendMHeating
import com.meltanix.pbase.bleservice.base.BleRequest.sendMInflation
import com.meltanix.pbase.bleservice.base.BleRequest.sendMLam
import com.meltanix.pbase.bleservice.base.BleRequest.sendMLift
import com.meltanix.pbase.bleservice.base.BleRequest.sendMLiftLittle
import com.meltanix.pbase.bleservice.base.BleRequest.sendMMode
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShock
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShockMode
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShockTime
import com.meltanix.pbase.bleservice.base.BleRequest.sendMStopList
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.utils.JsonParserBeen
import com.meltanix.pbase.extend.zeroFourAdd
import com.meltanix.pbase.extend.zeroFourReduce
import com.meltanix.pbase.extend.zeroHungerReduce
import com.meltanix.pbase.extend.zeroHunterAdd

abstract class BaseSpeechActivity<P> : BaseActivity<P>() {

    companion object

    private var isModeChange = false

    // Maps a parsed speech result onto device commands, sounds and UI updates.
    // The first matcher that yields a result decides the return value.
    private fun handleMpeCTB(been: JsonParserBeen): Boolean {
        // Matchers run in a fixed order and each one that returns non-null ends the method, so an
        // earlier pattern wins over a later one when both fit the same result. Reordering these
        // blocks changes which command a phrase triggers.
        been.list.listAsScore(101, 60, 105, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(1, 0, 0, 0))
                playSound(1)
            }
            // A false result here still stops the search: non-null means this pattern decided the
            // phrase, even when nothing was sent.
            return this
        }
        been.list.listAsScore(101, 60, 106, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(2, 0, 0, 0))
                playSound(2)
            }
            return this
        }
        been.list.listAsScore(102, 60, 105, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(0, 0, 1, 0))
                playSound(3)
            }
            return this
        }
        been.list.listAsScore(102, 60, 106, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(0, 0, 2, 0))
                playSound(4)
            }
            return this
        }
        been.list.listAsScore(103, 50, 105, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(1, 0, 1, 0))
                playSound(5)
            }
            return this
        }
        been.list.listAsScore(103, 50, 106, 40)?.run {
            if (this) {
                sendMessage(sendMLiftLittle(2, 0, 2, 0))
                playSound(6)
            }
            return this
        }
        // This returns -1 when the pattern fits but the value cannot be used. That is reported as
        // unhandled, with no command and no sound, rather than falling through to later matchers.
        been.list.lisFromTo(0, 10, 30, 101, 50)?.run {
            if (this == -1) {
                return false
            } else {
                // The matched value is doubled before sending. For example, 5 becomes 10, and 15
                // becomes 30.
                sendMessage(sendMLift(this * 2, null, null, null))
            }
            playSound(7)
            return true
        }
        been.list.lisFromTo(0, 10, 25, 102, 50)?.run {
            if (this == -1) {
                return false
            } else {
                sendMessage(sendMLift(null, null, this * 2, null))
            }
            playSound(8)
            return true
        }
        // The result is indexed as a pair. The first entry selects the strength branch, and the
        // second selects a side, where any value other than 101 or 102 means both sides.
        been.list.listAsScore(124, 125, 35, 101, 102, 40, 122, 50)?.run {
            return when (this[0]) {
                124 -> {
                    when (this[1]) {
                        101 -> {
                            sendMessage(sendMShock(1, 0))
                            playSound(33)
                            true
                        }
                        102 -> {
                            sendMessage(sendMShock(0, 1))
                            playSound(34)
                            true
                        }
                        else -> {
                            sendMessage(sendMShock(1, 1))
                            playSound(35)
                            true
                        }
                    }

                }
                125 -> {
                    when (this[1]) {
                        101 -> {
                            sendMessage(sendMShock(2, 0))
                            playSound(36)
                            true
                        }
                        102 -> {
                            sendMessage(sendMShock(0, 2))
                            playSound(37)
                            true
                        }
                        else -> {
                            sendMessage(sendMShock(2, 2))
                            playSound(38)
                            true
                        }
                    }
                }
                else -> {
                    false
                }
            }
        }
        // This block is checked before the 107..113 block below, so a phrase that fits both takes
        // the first block's mode commands. Only 107 to 110 and 112 are handled here; 111 and
        // anything else return false.
        been.list.lisFromTo(107, 112, 40, 114, 15)?.run {
            return when (this) {
                107 -> {
                    sendMessage(sendMMode(MpeCom.RELIE.com, 0))
                    playSound(16)
                    true
                }
                108 -> {
                    sendMessage(sendMMode(MpeCom.REDSLEEP.com, 0))
                    playSound(17)
                    true
                }
                109 -> {
                    sendMessage(sendMMode(MpeCom.RERELAX.com, 0))
                    playSound(18)
                    true
                }
                110 -> {
                    sendMessage(sendMMode(MpeCom.RECASUAL.com, 0))
                    playSound(19)
                    true
                }
                112 -> {
                    sendMessage(sendMMode(MpeCom.RESLEEP_AID.com, 0))
                    playSound(52)
                    true
                }
                else -> false
            }
        }
        // The flag is raised before the branch is chosen and cleared only in the else branch, so
        // every listed code leaves it set.
        been.list.lisFromTo(107, 113, 30)?.run {
            isModeChange = true
            return when (this) {
                107 -> {
                    sendMessage(sendMMode(MpeCom.TOLIE.com, 0))
                    // The inflation command and its UI update are delayed 200 ms, so they are sent
                    // after the mode command rather than alongside it.
                    runOnUiThreadDelayed(200) {
                        sendMessage(sendMInflation(5, 5))
                        handleMPEUi(5, 5)
                    }
                    playSound(9)
                    handleMPEMusic(MpeCom.TOLIE.com)
                    true
                }
                108 -> {
                    sendMessage(sendMMode(MpeCom.TODSLEEP.com, 0))
                    playSound(10)
                    handleMPEMusic(MpeCom.TODSLEEP.com)
                    true
                }
                109 -> {
                    sendMessage(sendMMode(MpeCom.TORELAX.com, 0))
                    playSound(11)
                    handleMPEMusic(MpeCom.TORELAX.com)
                    true
                }
                110 -> {
                    sendMessage(sendMMode(MpeCom.TOCASUAL.com, 0))
                    playSound(12)
                    handleMPEMusic(MpeCom.TOCASUAL.com)
                    true
                }
                111 -> {
                    false
                }
                112 -> {
                    sendMessage(sendMMode(MpeCom.TOSLEEP_AID.com, 0))
                    playSound(15)
                    handleMPEMusic(MpeCom.TOSLEEP_AID.com)
                    true
                }
                113 -> {
                    sendMessage(sendMMode(MpeCom.TOAWAKE.com, 0))
                    playSound(14)
                    handleMPEMusic(MpeCom.TOAWAKE.com)
                    true
                }
                else -> {
                    isModeChange = false
                    false
                }
            }
        }
        // A -2 result means both sides. 115 and 116 pick a single side, and the other side is sent
        // as 0.
        been.list.listAsScoreLR(119, 50, 117, 30, 115, 116, 30)?.run {
            return when (this) {
                // -2: both sides
                -2 -> {
                    // When there is no current device state, nothing is sent and no sound plays,
                    // yet the phrase still counts as handled and returns true.
                    BleDataManager.getInstance().mpeBeen?.run {
                        // The stored pressure is lowered by 30 through the extension and reused
                        // for both sides, so the UI and the command show the same level.
                        val level = rPresureCurVal.getI().zeroHungerReduce(30)
                        handleMPEUi(level, level)
                        sendMessage(
                            sendMInflation(
                                rPresureCurVal.getI().zeroHungerReduce(30),
                                rPresureCurVal.getI().zeroHungerReduce(30)
                            )
                        )
                        playSound(26)
                    }
                    true
                }
                115 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        // Only the left value is passed to the UI; null leaves the right side's
                        // display as it is.
                        handleMPEUi(lPresureCurVal.getI().zeroHungerReduce(30), null)
                        sendMessage(
                            sendMInflation(
                                lPresureCurVal.getI().zeroHungerReduce(30),
                                0
                            )
                        )
                        playSound(50)
                    }
                    true
                }
                116 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(null, rPresureCurVal.getI().zeroHungerReduce(30))
                        sendMessage(
                            sendMInflation(
                                0,
                                rPresureCurVal.getI().zeroHungerReduce(30)
                            )
                        )
                        playSound(51)
                    }
                    true
                }
                else -> false
            }
        }
        // This block has the same shape as the one above but raises the pressure by 30 instead of
        // lowering it. It is matched only if the block above returned null.
        been.list.listAsScoreLR(119, 50, 118, 30, 115, 116, 30)?.run {
            return when (this) {
                -2 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(
                            rPresureCurVal.getI().zeroHunterAdd(30),
                            rPresureCurVal.getI().zeroHunterAdd(30)
                        )
                        sendMessage(
                            sendMInflation(
                                rPresureCurVal.getI().zeroHunterAdd(30),
                                rPresureCurVal.getI().zeroHunterAdd(30)
                            )
                        )
                        playSound(25)
                    }
                    true
                }
                115 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(lPresureCurVal.getI().zeroHunterAdd(30), null)
                        sendMessage(
                            sendMInflation(
                                lPresureCurVal.getI().zeroHunterAdd(30),
                                0
                            )
                        )
                        playSound(48)
                    }
                    true
                }
                116 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(null, rPresureCurVal.getI().zeroHunterAdd(30))
                        sendMessage(
                            sendMInflation(
                                0,
                                rPresureCurVal.getI().zeroHunterAdd(30)
                            )
                        )
                        playSound(49)
                    }
                    true
                }
                else -> false
            }
        }
        been.list.lisFromToLR(119, 119, 30, 115, 116, 50)?.run {
            // This only acts when the first entry is 119. It sets the selected side, or both sides
            // for -2, to 100.
            return if (this[0] == 119) {
                when (this[1]) {
                    115 -> {
                        sendMessage(sendMInflation(100, 0))
                        handleMPEUi(100, null)
                        playSound(21)
                        true
                    }
                    116 -> {
                        sendMessage(sendMInflation(0, 100))
                        handleMPEUi(null, 100)
                        playSound(22)
                        true
                    }
                    -2 -> {
                        sendMessage(sendMInflation(100, 100))
                        handleMPEUi(100, 100)
                        playSound(24)
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }
        // 133 to 136 send fixed heat levels. 137 and 138 step the current device level up or down
        // through the zero-to-four helpers.
        been.list.lisFromTo(133, 138, 40)?.run {
            return when (this) {
                133 -> {
                    sendMessage(sendMHeating(0))
                    playSound(27)
                    handleMPEUi(0)
                    true
                }
                134 -> {
                    sendMessage(sendMHeating(2))
                    playSound(53)
                    handleMPEUi(2)
                    true
                }
                135 -> {
                    sendMessage(sendMHeating(3))
                    playSound(54)
                    handleMPEUi(3)
                    true
                }
                136 -> {
                    sendMessage(sendMHeating(4))
                    playSound(55)
                    handleMPEUi(4)
                    true
                }
                137 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        // The stepped level is computed twice from the same stored value, so the
                        // UI and the command agree only while heatLevel is unchanged between the
                        // two calls.
                        handleMPEUi(heatLevel.getI().zeroFourAdd())
                        sendMessage(sendMHeating(heatLevel.getI().zeroFourAdd()))
                        playSound(56)
                    }
                    true
                }
                138 -> {
                    BleDataManager.getInstance().mpeBeen?.run {
                        handleMPEUi(heatLevel.getI().zeroFourReduce())
                        sendMessage(sendMHeating(heatLevel.getI().zeroFourReduce()))
                        playSound(57)
                    }
                    true
                }
                else -> false
            }
        }
        // The first three codes set a vibration mode from 0 to 2, and the last three set a time
        // value from 1 to 3.
        been.list.lisFromTo(126, 131, 40, 121)?.run {
            return when (this) {
                126 -> {
                    sendMessage(sendMShockMode(0))
                    playSound(39)
                    true
                }
                127 -> {
                    sendMessage(sendMShockMode(1))
                    playSound(40)
                    true
                }
                128 -> {
                    sendMessage(sendMShockMode(2))
                    playSound(41)
                    true
                }
                129 -> {
                    sendMessage(sendMShockTime(1))
                    playSound(42)
                    true
                }
                130 -> {
                    sendMessage(sendMShockTime(2))
                    playSound(43)
                    true
                }
                131 -> {
                    sendMessage(sendMShockTime(3))
                    playSound(44)
                    true
                }
                else -> false
            }
        }
        // Only the first entry of the result is used: 124 sends 1 and 125 sends 0.
        been.list.listAsScores(124, 125, 40, 123, 40)?.run {
            return when (this[0]) {
                124 -> {
                    sendMessage(sendMLam(1))
                    playSound(45)
                    true
                }
                125 -> {
                    sendMessage(sendMLam(0))
                    playSound(46)
                    true
                }
                else -> {
                    false
                }
            }
        }
        // With a single code and threshold, the result is a plain yes or no. False still ends the
        // search.
        been.list.listAsScore(132, 40)?.run {
            if (this) {
                sendMessage(sendMStopList())
                playSound(47)
            }
            return this
        }
        // This is the last matcher. If it returns null as well, the whole phrase is reported as
        // unhandled.
        return been.list.lisFromTo(139, 140, 40)?.run {
            // The flag is set before the branch is chosen, and here no branch clears it.
            isModeChange = true
            when (this) {
                139 -> {
                    // Unlike the other mode changes, this one only switches the music and sends no
                    // device command or sound.
                    handleMPEMusic(MpeCom.TOSLEEP_AID.com)
                    true
                }
                140 -> {
                    handleMPEMusic(MpeCom.TOOFFIC.com)
                    playSound(58)
                    true
                }
                else -> {
                    false
                }
            }
        } ?: false
    }
}
