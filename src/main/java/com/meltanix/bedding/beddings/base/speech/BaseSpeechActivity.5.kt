package com.meltanix.bedding.beddings.base.speech

import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.utils.JsonParserBeen

// Maps the scores from recognised speech onto chair, bed and mode commands
// and plays the matching sound cue.
abstract class BaseSpeechActivity<P> : BaseActivity<P>() {
    /**
     * Set when a recognised phrase selects a mode or music, and cleared again when the mode branch
     * matches no known mode.
     */
    private var isModeChange = false

    /**
     * Rules are tried in a fixed order and the first one whose matcher returns non-null decides
     * the result. A broader rule placed earlier would shadow a narrower one, so the single-step
     * lifts come before the numeric lifts, and the lifts come before the modes.
     */
    private fun handleMpeChairV1(been: JsonParserBeen): Boolean {
        val little1 = listAsScore(been.list, 101, 60, 105, 40)
        // A non-null result ends the search even when it is false. So a partial match here returns
        // false rather than letting a later rule try the same input.
        if (little1 != null) {
            if (little1) {
                sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))
                playSound(1)
            } else {
                return false
            }
            return true
        }
        val little2 = listAsScore(been.list, 101, 60, 106, 40)
        if (little2 != null) {
            if (little2) {
                sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))
                playSound(2)
            } else {
                return false
            }
            return true
        }
        val little3 = listAsScore(been.list, 102, 60, 105, 40)
        if (little3 != null) {
            if (little3) {
                sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 0))
                playSound(3)
            } else {
                return false
            }
            return true
        }
        val little4 = listAsScore(been.list, 102, 60, 106, 40)
        if (little4 != null) {
            if (little4) {
                sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 0))
                playSound(4)
            } else {
                return false
            }
            return true
        }
        val little5 = listAsScore(been.list, 103, 60, 105, 40)
        if (little5 != null) {
            if (little5) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 0))
                playSound(5)
            } else {
                return false
            }
            return true
        }
        val little6 = listAsScore(been.list, 103, 60, 106, 40)
        if (little6 != null) {
            if (little6) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 0))
                playSound(6)
            } else {
                return false
            }
            return true
        }
        // 数字 0-10 加部位，发送值乘 2
        val lisFromTo = lisFromTo(been.list, 0, 10, 40, 101, 40)
        if (lisFromTo != null) {
            // -1 from lisFromTo means the rule matched without a usable number, so the input is
            // rejected instead of sending a lift of -2.
            if (lisFromTo == -1) return false
            // The spoken number is doubled before sending. For example, "5" with part 101 sends 10
            // as the first sendMLift argument, and the other parts stay null.
            sendMessage(BleRequest.sendMLift(lisFromTo * 2, null, null, null))
            playSound(7)
            return true
        }
        val lisFromTo1 = lisFromTo(been.list, 0, 10, 40, 102, 40)
        if (lisFromTo1 != null) {
            if (lisFromTo1 == -1) return false
            sendMessage(BleRequest.sendMLift(null, lisFromTo1 * 2, null, null))
            playSound(8)
            return true
        }
        val lisFromTo2 = lisFromTo(been.list, 0, 10, 40, 103, 40)
        if (lisFromTo2 != null) {
            if (lisFromTo2 == -1) return false
            sendMessage(BleRequest.sendMLift(null, null, lisFromTo2 * 2, null))
            playSound(9)
            return true
        }
        // 头尾摇
        val listAsScore1 = listAsScore(been.list, 123, 124, 40, 101, 103, 40, 121, 50)
        // Element 0 holds the matched direction word (123 or 124) and element 1 holds the part
        // (101 or 103). Any other part value drives both ends at once.
        if (listAsScore1 != null) {
            when (listAsScore1[0]) {
                123 -> when (listAsScore1[1]) {
                    101 -> {
                        sendMessage(BleRequest.sendMShock(1, 0))
                        playSound(31)
                    }
                    103 -> {
                        sendMessage(BleRequest.sendMShock(0, 1))
                        playSound(32)
                    }
                    else -> {
                        sendMessage(BleRequest.sendMShock(1, 1))
                        playSound(33)
                    }
                }
                124 -> when (listAsScore1[1]) {
                    101 -> {
                        sendMessage(BleRequest.sendMShock(2, 0))
                        playSound(34)
                    }
                    103 -> {
                        sendMessage(BleRequest.sendMShock(0, 2))
                        playSound(35)
                    }
                    else -> {
                        sendMessage(BleRequest.sendMShock(2, 2))
                        playSound(36)
                    }
                }
                else -> return false
            }
            return true
        }
        // This pattern carries the extra 114 marker, so these mode replies use the RE commands and
        // are checked before the plain mode rule at 166. Reordering them would let 166 take these
        // inputs and send TO commands instead.
        val listFromTo = lisFromTo(been.list, 107, 112, 40, 114, 45)
        if (listFromTo != null) {
            // 113 is in the matcher's range but has no case here, so it returns false. Both
            // 107..112 groups map their codes to the same sound slots except 112.
            when (listFromTo) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                    playSound(16)
                }
                112 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REOFFIC.com, 0))
                    playSound(53)
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RERELAX.com, 0))
                    playSound(18)
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REDSLEEP.com, 0))
                    playSound(17)
                }
                111 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RESLEEP_AID.com, 0))
                    playSound(46)
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RECASUAL.com, 0))
                    playSound(19)
                }
                else -> {
                    return false
                }
            }
            return true
        }
        // Each TO mode sends the mode command and then the matching music, and returns directly
        // without reaching the shared return below.
        val lisFromTo3 = lisFromTo(been.list, 107, 113, 40)
        if (lisFromTo3 != null) {
            isModeChange = true
            when (lisFromTo3) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
                    playSound(10)
                    handleMPEMusic(BleRequest.MpeCom.TOLIE.com)
                    return true
                }
                112 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOOFFIC.com, 0))
                    playSound(52)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    return true
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TORELAX.com, 0))
                    playSound(12)
                    handleMPEMusic(BleRequest.MpeCom.TORELAX.com)
                    return true
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TODSLEEP.com, 0))
                    playSound(11)
                    handleMPEMusic(BleRequest.MpeCom.TODSLEEP.com)
                    return true
                }
                111 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOSLEEP_AID.com, 0))
                    playSound(15)
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                    return true
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
                    playSound(13)
                    handleMPEMusic(BleRequest.MpeCom.TOCASUAL.com)
                    return true
                }
                113 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.YOGAGO.com, 0))
                    playSound(14)
                    handleMPEMusic(BleRequest.MpeCom.YOGAGO.com)
                    return true
                }
                else -> {
                    isModeChange = false
                    return false
                }
            }
        }
        // 振动模式
        val lisFromTo4 = lisFromTo(been.list, 125, 130, 40, 121)
        if (lisFromTo4 != null) {
            when (lisFromTo4) {
                125 -> {
                    sendMessage(BleRequest.sendMShockMode(0))
                    playSound(37)
                }
                126 -> {
                    sendMessage(BleRequest.sendMShockMode(1))
                    playSound(38)
                }
                127 -> {
                    sendMessage(BleRequest.sendMShockMode(2))
                    playSound(39)
                }
                128 -> {
                    sendMessage(BleRequest.sendMShockTime(1))
                    playSound(40)
                }
                129 -> {
                    sendMessage(BleRequest.sendMShockTime(2))
                    playSound(41)
                }
                130 -> {
                    sendMessage(BleRequest.sendMShockTime(3))
                    playSound(42)
                }
                else -> {
                    return false
                }
            }
            return true
        }
        // 123 sends sendMLam(1) and 124 sends sendMLam(0). Since 123 and 124 are also used by the
        // shock rule above, this only runs when that rule returned null.
        val listAsScores = listAsScores(been.list, 123, 124, 60, 122, 50)
        if (listAsScores != null) {
            when (listAsScores[0]) {
                123 -> {
                    sendMessage(BleRequest.sendMLam(1))
                    playSound(43)
                }
                124 -> {
                    sendMessage(BleRequest.sendMLam(0))
                    playSound(44)
                }
                else -> {
                    return false
                }
            }
            return true
        }
        // 急停
        val listAsScore2 = listAsScore(been.list, 131, 40)
        if (listAsScore2 != null) {
            if (listAsScore2) {
                sendMessage(BleRequest.sendMStopList())
                playSound(45)
            } else {
                return false
            }
            return true
        }
        // Changes music only and sends no mode command. 139 plays no sound cue, while 140 plays
        // sound 54.
        val lisFromTo5 = lisFromTo(been.list, 139, 140, 40)
        if (lisFromTo5 != null) {
            isModeChange = true
            when (lisFromTo5) {
                139 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                }
                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(54)
                }
                else -> return false
            }
            return true
        }
        return false
    }

    /**
     * Same rule order as handleMpeChairV1, but with fewer modes, and head and tail shock only when
     * type equals BleType.MpeV2C4.status. Any other type skips shock and falls through to the mode
     * rules.
     */
    private fun handleMpeV2C(been: JsonParserBeen, type: Int): Boolean {
        val little1 = listAsScore(been.list, 101, 60, 105, 40)
        if (little1 != null) {
            if (little1) {
                sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))
                playSound(1)
            } else {
                return false
            }
            return true
        }
        val little2 = listAsScore(been.list, 101, 60, 106, 40)
        if (little2 != null) {
            if (little2) {
                sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))
                playSound(2)
            } else {
                return false
            }
            return true
        }
        val little3 = listAsScore(been.list, 102, 60, 105, 40)
        if (little3 != null) {
            if (little3) {
                sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 0))
                playSound(3)
            } else {
                return false
            }
            return true
        }
        val little4 = listAsScore(been.list, 102, 60, 106, 40)
        if (little4 != null) {
            if (little4) {
                sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 0))
                playSound(4)
            } else {
                return false
            }
            return true
        }
        val little5 = listAsScore(been.list, 103, 60, 105, 40)
        if (little5 != null) {
            if (little5) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 0))
                playSound(5)
            } else {
                return false
            }
            return true
        }
        val little6 = listAsScore(been.list, 103, 60, 106, 40)
        if (little6 != null) {
            if (little6) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 0))
                playSound(6)
            } else {
                return false
            }
            return true
        }
        // 数字 0-10 加部位，发送值乘 2
        val lisFromTo = lisFromTo(been.list, 0, 10, 40, 101, 40)
        if (lisFromTo != null) {
            if (lisFromTo == -1) return false
            sendMessage(BleRequest.sendMLift(lisFromTo * 2, null, null, null))
            playSound(7)
            return true
        }
        val lisFromTo1 = lisFromTo(been.list, 0, 10, 40, 102, 40)
        if (lisFromTo1 != null) {
            if (lisFromTo1 == -1) return false
            sendMessage(BleRequest.sendMLift(null, lisFromTo1 * 2, null, null))
            playSound(8)
            return true
        }
        val lisFromTo2 = lisFromTo(been.list, 0, 10, 40, 103, 40)
        if (lisFromTo2 != null) {
            if (lisFromTo2 == -1) return false
            sendMessage(BleRequest.sendMLift(null, null, lisFromTo2 * 2, null))
            playSound(9)
            return true
        }
        // Without this check, non-V2C4 devices would receive shock commands they do not handle,
        // and the input would go on to the mode rules instead.
        if (type == BleType.MpeV2C4.status) {
            // 头尾摇
            val listAsScore1 = listAsScore(been.list, 123, 124, 40, 101, 103, 40, 121, 50)
            if (listAsScore1 != null) {
                when (listAsScore1[0]) {
                    123 -> when (listAsScore1[1]) {
                        101 -> {
                            sendMessage(BleRequest.sendMShock(1, 0))
                            playSound(31)
                        }
                        103 -> {
                            sendMessage(BleRequest.sendMShock(0, 1))
                            playSound(32)
                        }
                        else -> {
                            sendMessage(BleRequest.sendMShock(1, 1))
                            playSound(33)
                        }
                    }
                    124 -> when (listAsScore1[1]) {
                        101 -> {
                            sendMessage(BleRequest.sendMShock(2, 0))
                            playSound(34)
                        }
                        103 -> {
                            sendMessage(BleRequest.sendMShock(0, 2))
                            playSound(35)
                        }
                        else -> {
                            sendMessage(BleRequest.sendMShock(2, 2))
                            playSound(36)
                        }
                    }
                    else -> return false
                }
                return true
            }
        }
        // On this device only 107 and 110 are accepted from the extended pattern. Every other code
        // in range returns false.
        val listFromTo = lisFromTo(been.list, 107, 112, 40, 114, 45)
        if (listFromTo != null) {
            when (listFromTo) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                    playSound(16)
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RECASUAL.com, 0))
                    playSound(19)
                }
                else -> {
                    return false
                }
            }
            return true
        }
        val lisFromTo3 = lisFromTo(been.list, 107, 113, 40)
        if (lisFromTo3 != null) {
            isModeChange = true
            when (lisFromTo3) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
                    playSound(10)
                    handleMPEMusic(BleRequest.MpeCom.TOLIE.com)
                    return true
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
                    playSound(13)
                    handleMPEMusic(BleRequest.MpeCom.TOCASUAL.com)
                    return true
                }
                else -> {
                    isModeChange = false
                    return false
                }
            }
        }
        // 急停
        val listAsScore2 = listAsScore(been.list, 131, 40)
        if (listAsScore2 != null) {
            if (listAsScore2) {
                sendMessage(BleRequest.sendMStopList())
                playSound(45)
            } else {
                return false
            }
            return true
        }
        val lisFromTo4 = lisFromTo(been.list, 139, 140, 40)
        if (lisFromTo4 != null) {
            isModeChange = true
            when (lisFromTo4) {
                139 -> {
                    // Unlike the chair handler, 139 selects MUSIC here rather than TOSLEEP_AID.
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                }
                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(54)
                }
                else -> return false
            }
            return true
        }
        return false
    }

}
