package com.meltanix.bedding.beddings.base.speech

import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.base.BleRequest.MpeCom.*
import com.meltanix.pbase.bleservice.base.BleRequest.sendMInflation
import com.meltanix.pbase.bleservice.base.BleRequest.sendMLam
import com.meltanix.pbase.bleservice.base.BleRequest.sendMLift
import com.meltanix.pbase.bleservice.base.BleRequest.sendMLiftLittle
import com.meltanix.pbase.bleservice.base.BleRequest.sendMMode
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShock
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShockMode
import com.meltanix.pbase.bleservice.base.BleRequest.sendMShockTime
import com.meltanix.pbase.bleservice.base.BleRequest.sendMStopList
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.utils.JsonParserBeen

open abstract class BaseSpeechActivity<P:Any> : BaseActivity<P>() {

    var isModeChange = false

    /**
     * Checks run in a fixed order and the first matching branch wins, so the fine-step rules for
     * 101/102/103 with 105/106 are tried before the general lift and mode rules. Returns true only
     * when a command was sent, false when nothing matched or a match was rejected.
     */
    private fun handleMpeBedV1(been: JsonParserBeen): Boolean {
        val low = 60
        val high = 40
        // Each fine-step branch returns from inside the let, so a non-null score result always
        // ends the method here; the empty if bodies are never reached with a true value.
        if (listAsScore(been.list, 101, low, 105, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(1, 0, 0, 0))
                    playSound(1)
                }
                // A null score means the pair is absent and falls through to the next rule; a
                // non-null false stops all later rules and reports no match.
                return it
            } ?: false) {//1/legup up little
        } else if (listAsScore(been.list, 101, low, 106, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(2, 0, 0, 0))
                    playSound(2)
                }
                return it
            } ?: false) {//2/legup down little
        } else if (listAsScore(been.list, 102, low, 105, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(0, 0, 1, 0))
                    playSound(3)
                }
                return it
            } ?: false) {//3/headup up little
        } else if (listAsScore(been.list, 102, low, 106, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(0, 0, 2, 0))
                    playSound(4)
                }
                return it
            } ?: false) {//4/headup down little
        } else if (listAsScore(been.list, 103, 50, 105, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(1, 0, 1, 0))
                    playSound(5)
                }
                return it
            } ?: false) {//5/both up little
        } else if (listAsScore(been.list, 103, 50, 106, high)?.let {
                if (it) {
                    sendMessage(sendMLiftLittle(2, 0, 2, 0))
                    playSound(6)
                }
                return it
            } ?: false) {//6/both down little
        } else {
            /*A位置有多个A、B、C位置并存的情况、使用','隔开,
             位置部分AB、C同组的应该放到一个lis中*/
            if (lisFromTo(been.list, 0, 10, 30, 101, 50)?.let {
                    // -1 from lisFromTo means a match that must not be acted on, so the whole
                    // method returns false instead of trying later rules.
                    if (it == -1) return false
                    // The matched value is doubled before sending, so a result of 10 sends a lift
                    // of 20 for the leg part only; null leaves the other parts untouched.
                    sendMessage(sendMLift(it*2, null, null, null))
                    playSound(7)
                } != null) {//7/legup a num supct
            } else if (lisFromTo(been.list, 0, 10, 25, 102, 50)?.let {
                    if (it == -1) return false
                    // Same doubling as the leg rule, applied to the third lift parameter; a value
                    // of 25 sends 50.
                    sendMessage(sendMLift(null, null, it*2, null))
                    playSound(8)
                } != null) {//8/headup a num supct
            } /*分组指令,要么不执行,全都执行*/
            else if (listAsScore(
                    been.list,
                    124,
                    125,
                    35,
                    101,
                    102,
                    high,
                    122,
                    50
                )?.let {
                    // it[0] selects on (124) or off (125), and it[1] selects the part; any value
                    // other than 101 or 102 applies to both parts.
                    when (it[0]) {
                        124 -> {
                            when (it[1]) {
                                101 -> {
                                    sendMessage(sendMShock(1, 0))
                                    playSound(33)
                                }
                                102 -> {
                                    sendMessage(sendMShock(0, 1))
                                    playSound(34)
                                }
                                else -> {
                                    sendMessage(sendMShock(1, 1))
                                    playSound(35)
                                }
                            }

                        }
                        125 -> {
                            when (it[1]) {
                                101 -> {
                                    sendMessage(sendMShock(2, 0))
                                    playSound(36)
                                }
                                102 -> {
                                    sendMessage(sendMShock(0, 2))
                                    playSound(37)
                                }
                                else -> {
                                    sendMessage(sendMShock(2, 2))
                                    playSound(38)
                                }
                            }
                        }
                        else -> return false
                    }
                } != null) {//9/on/off different shock mode/time/pos
            } else if (lisFromTo(
                    been.list,
                    107,
                    112,
                    40,
                    114,
                    15
                )?.let {
                    // Only 107 to 110 and 112 cancel a mode; 111 or any other value in range ends
                    // with false and sends nothing.
                    when (it) {
                        107 -> {
                            sendMessage(sendMMode(RELIE.com, 0))
                            playSound(16)
                        }
                        108 -> {
                            sendMessage(sendMMode(REDSLEEP.com, 0))
                            playSound(17)
                        }
                        109 -> {
                            sendMessage(sendMMode(RERELAX.com, 0))
                            playSound(18)
                        }
                        110 -> {
                            sendMessage(sendMMode(RECASUAL.com, 0))
                            playSound(19)
                        }
                        112 -> {
                            sendMessage(sendMMode(RESLEEP_AID.com, 0))
                            playSound(52)
                        }
                        else -> return false
                    }
                } != null) {//10/cancle relax/sleep...
            } else if (lisFromTo(been.list, 107, 113, 30)?.let {
                    // Set before the when so it is already true while a mode is sent; the else
                    // branch clears it again because nothing was sent there.
                    isModeChange = true
                    when (it) {
                        107 -> {
                            sendMessage(sendMMode(TOLIE.com, 0))
                            // The inflation command is sent 200 ms after the mode command, so it
                            // goes out after the mode change; both sides get the same level, 5,
                            // and the UI is updated with the same values.
                            runOnUiThreadDelayed(200){
                                val num=5
                                sendMessage(sendMInflation(num, num))
                                handleMPEUi(num,num)
                            }
                            playSound(9)
                            handleMPEMusic(TOLIE.com)
                        }
                        108 -> {
                            sendMessage(sendMMode(TODSLEEP.com, 0))
                            playSound(10)
                            handleMPEMusic(TODSLEEP.com)
                        }
                        109 -> {
                            sendMessage(sendMMode(TORELAX.com, 0))
                            playSound(11)
                            handleMPEMusic(TORELAX.com)
                        }
                        110 -> {
                            sendMessage(sendMMode(TOCASUAL.com, 0))
                            playSound(12)
                            handleMPEMusic(TOCASUAL.com)
                        }
                        // 111 is inside the matched range but has no mode, so it returns false
                        // while isModeChange stays true.
                        111->return false
                        112 -> {
                            sendMessage(sendMMode(TOSLEEP_AID.com, 0))
                            playSound(15)
                            handleMPEMusic(TOSLEEP_AID.com)
                        }
                        113 -> {
                            sendMessage(sendMMode(TOAWAKE.com, 0))
                            playSound(14)
                            handleMPEMusic(TOAWAKE.com)
                        }
                        else -> {
                            // Undoes the flag set above, since an unmatched value sends no mode.
                            isModeChange = false
                            return false
                        }
                    }
                } != null) {//11/to lie ...
            } else if (lisFromTo(been.list, 126, 131, 40, 121)?.let {
                    // Values 126 to 128 pick a shock mode (0 to 2); 129 to 131 pick a shock time
                    // (1 to 3).
                    when (it) {
                        126 -> {
                            sendMessage(sendMShockMode(0))
                            playSound(39)
                        }
                        127 -> {
                            sendMessage(sendMShockMode(1))
                            playSound(40)
                        }
                        128 -> {
                            sendMessage(sendMShockMode(2))
                            playSound(41)
                        }
                        129 -> {
                            sendMessage(sendMShockTime(1))
                            playSound(42)
                        }
                        130 -> {
                            sendMessage(sendMShockTime(2))
                            playSound(43)
                        }
                        131 -> {
                            sendMessage(sendMShockTime(3))
                            playSound(44)
                        }
                        else -> return false
                    }
                } != null) {//12/shock mode choose/time choose
            } else if (listAsScores(been.list, 124, 125, high, 123, high)?.let {
                    // Only it[0] is checked: 124 sends 1 and 125 sends 0.
                    when (it[0]) {
                        124 -> {
                            sendMessage(sendMLam(1))
                            playSound(45)
                        }
                        125 -> {
                            sendMessage(sendMLam(0))
                            playSound(46)
                        }
                        else -> return false
                    }
                } != null) {//on/off leg lam...
            } else if (listAsScore(been.list, 132, high)?.let {
                    // A false score ends with false; true stops the running list.
                    if (it) {
                        sendMessage(sendMStopList())
                        playSound(47)
                    } else return false
                } != null) {//15/stop mpe mode

            } /*起点后处理或单独事件处理*/
            else if (lisFromTo(been.list, 139, 140, high)?.let {
                    // Here the flag is set and music changes, but no mode command is sent; 139
                    // also plays no sound.
                    isModeChange = true
                    when (it) {
                        139 -> {
                            handleMPEMusic(TOSLEEP_AID.com)
                        }
                        140 -> {
                            handleMPEMusic(TOOFFIC.com)
                            playSound(58)
                        }
                        else -> return false
                    }
                } != null) {

            } else {
                return false
            }
        }
        // Reached only when a branch ran its command without returning early.
        return true
    }


}
