package com.meltanix.bedding.beddings.base.speech

import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.utils.JsonParserBeen
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.zeroFourAdd
import com.meltanix.pbase.extend.zeroFourReduce
import com.meltanix.pbase.extend.zeroHungerReduce
import com.meltanix.pbase.extend.zeroHunterAdd

/**
 * Base for speech-driven screens; handleMpeChair maps one recognition result to at most one bed
 * command, the matching sound cue and, where shown, a UI or music update.
 */
abstract class BaseSpeechActivity<P> : BaseActivity<P>() {

    companion object

    /**
     * Set when a mode or music command is sent; cleared here only by the unmatched branch of the
     * 107..113 mode block, so any other reset happens outside this method.
     */
    var isModeChange = false//是否正在切换模式

    /**
     * Matches the recognition result against the chair commands; returns whether a command was sent.
     */
    private fun handleMpeChair(been:JsonParserBeen): Boolean {
        // Threshold shared by the small-range lift checks and the light command; the other checks
        // pass their own values such as 30, 40, 45 or 50.
        val ok = 60

        // Matchers run in a fixed order and the first non-null result returns, so a later, broader
        // matcher never sees input an earlier one claimed. Keep narrower commands above broader
        // ones when reordering.
        listAsScore(been.list, 101, ok, 105, 40)?.let {
            if (it) {
                sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))//小范围左升
                playSound(0x01)
            }
            // A non-null false still returns: the input was claimed by this matcher but no command
            // is sent, and no later matcher is tried.
            return it
        }
        listAsScore(been.list, 101, ok, 106, 40)?.let {
            if (it) {
                sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))//小范围左降
                playSound(0x02)
            }
            return it
        }
        listAsScore(been.list, 102, ok, 105, 40)?.let {
            if (it) {
                sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 0))//小范围右升
                playSound(0x03)
            }
            return it
        }
        listAsScore(been.list, 102, ok, 106, 40)?.let {
            if (it) {
                sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 0))//小范围右降
                playSound(0x04)
            }
            return it
        }
        listAsScore(been.list, 103, ok, 105, 40)?.let {
            if (it) {//小范围上升量适中
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 0))
                playSound(0x05)
            }
            return it
        }
        listAsScore(been.list, 103, ok, 106, 40)?.let {
            if (it) {//小范围下降量适中
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 0))
                playSound(0x06)
            }
            return it
        }

        // A -1 position means the phrase was recognised without a usable value, so the input is
        // consumed and false returned. The position is doubled, so position 10 sends 20.
        lisFromTo(been.list, 0, 10, 40, 101, 40)?.let { pos ->
            if (pos == -1) return false
            sendMessage(BleRequest.sendMLift(pos * 2, null, null, null))//左背抬Angle
            playSound(0x07)
            return true
        }
        lisFromTo(been.list, 0, 10, 40, 102, 40)?.let { pos ->
            if (pos == -1) return false
            sendMessage(BleRequest.sendMLift(null, pos * 2, null, null))//右背抬Angle
            playSound(0x08)
            return true
        }
        lisFromTo(been.list, 0, 10, 40, 103, 40)?.let { pos ->
            if (pos == -1) return false
            sendMessage(BleRequest.sendMLift(null, null, pos * 2, null))//腿抬Angle
            playSound(0x09)
            return true
        }

        // index[0] picks the direction (123 or 124) and index[1] the side; any side other than 101
        // or 103 drives both sides together, for example 123 with no side sends (1, 1).
        listAsScore(been.list, 123, 124, 40, 101, 103, 40, 121, 50)?.let { index ->
            when (index[0]) {
                123 -> when (index[1]) {
                    101 -> {
                        sendMessage(BleRequest.sendMShock(1, 0))
                        playSound(0x1F)
                    }
                    103 -> {
                        sendMessage(BleRequest.sendMShock(0, 1))
                        playSound(0x20)
                    }
                    else -> {
                        sendMessage(BleRequest.sendMShock(1, 1))
                        playSound(0x21)
                    }
                }
                124 -> when (index[1]) {
                    101 -> {
                        sendMessage(BleRequest.sendMShock(2, 0))
                        playSound(0x22)
                    }
                    103 -> {
                        sendMessage(BleRequest.sendMShock(0, 2))
                        playSound(0x23)
                    }
                    else -> {
                        sendMessage(BleRequest.sendMShock(2, 2))
                        playSound(0x24)
                    }
                }
                else -> return false
            }
            return true
        }

        // Checked before the plain 107..113 block, so a mode word that also matches 114 sends the
        // RE command for that mode. Yoga (113) is outside this range and only has the TO form.
        lisFromTo(been.list, 107, 112, 40, 114, 45)?.let {
            when (it) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                    playSound(0x10)
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REDSLEEP.com, 0))
                    playSound(0x11)
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RERELAX.com, 0))
                    playSound(0x12)
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RECASUAL.com, 0))
                    playSound(0x13)
                }
                111 -> {//帮助睡眠
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RESLEEP_AID.com, 0))
                    playSound(0x2e)
                }
                112 -> {//办公下班
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REOFFIC.com, 0))
                    playSound(0x35)
                }
                else -> return false
            }
            return true
        }

        // isModeChange is raised before the when so it covers every branch; the else branch clears
        // it again, since no mode was sent.
        lisFromTo(been.list, 107, 113, 40)?.let { p ->
            isModeChange = true
            when (p) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
                    // Inflation to (5, 5) goes 200 ms after the TOLIE mode command, and the UI is
                    // updated with the same values at that moment.
                    runOnUiThreadDelayed(200) {
                        sendMessage(BleRequest.sendMInflation(5, 5))
                        handleMPEUi(5, 5)
                    }
                    playSound(0x0A)
                    handleMPEMusic(BleRequest.MpeCom.TOLIE.com)
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TODSLEEP.com, 0))
                    playSound(0x0B)
                    handleMPEMusic(BleRequest.MpeCom.TODSLEEP.com)
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TORELAX.com, 0))
                    playSound(0x0C)
                    handleMPEMusic(BleRequest.MpeCom.TORELAX.com)
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
                    playSound(0x0D)
                    handleMPEMusic(BleRequest.MpeCom.TOCASUAL.com)
                }
                111 -> {//帮助睡眠
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOSLEEP_AID.com, 0))
                    playSound(0x0F)
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                }
                112 -> {//办公下班
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOOFFIC.com, 0))
                    playSound(0x34)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                }
                113 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.YOGAGO.com, 0))
                    playSound(0x0E)
                    handleMPEMusic(BleRequest.MpeCom.YOGAGO.com)
                }
                else -> {
                    isModeChange = false
                    return false
                }
            }
            return true
        }

        // With 115 the current pressure of the chosen side is lowered by 30 via zeroHungerReduce;
        // the other side is sent as 0 and left null in the UI.
        lisFromTo(been.list, 118, 119, 30, 115, 30)?.let { p ->
            when (p) {
                118 -> {
                    // If mpeBeen is null nothing is sent or played, yet the branch still returns
                    // true.
                    BleDataManager.instance.mpeBeen?.let {
                        val level = it.lPresureCurVal.i
                        handleMPEUi(level.zeroHungerReduce(30), null)
                        sendMessage(
                                BleRequest.sendMInflation(level.zeroHungerReduce(30), 0)
                        )
                        playSound(0x14)
                    }
                }
                119 -> {
                    BleDataManager.instance.mpeBeen?.let {
                        val level = it.rPresureCurVal.i
                        handleMPEUi(null, level.zeroHungerReduce(30))
                        sendMessage(
                                BleRequest.sendMInflation(0, level.zeroHungerReduce(30))
                        )
                        playSound(0x15)
                    }
                }
                else -> return false
            }
            return true
        }

        // Same as the block above but with 116 and zeroHunterAdd, raising the current pressure by
        // 30. It must stay below the 115 block, and both must stay above the 118..119 block at
        // 259, which would otherwise claim the word first.
        lisFromTo(been.list, 118, 119, 30, 116, 30)?.let { p ->
            when (p) {
                118 -> {
                    BleDataManager.instance.mpeBeen?.let {
                        val level = it.lPresureCurVal.i
                        handleMPEUi(level.zeroHunterAdd(30), null)
                        sendMessage(
                                BleRequest.sendMInflation(level.zeroHunterAdd(30), 0)
                        )
                        playSound(0x14)
                    }
                }
                119 -> {
                    BleDataManager.instance.mpeBeen?.let {
                        val level = it.rPresureCurVal.i
                        handleMPEUi(null, level.zeroHunterAdd(30))
                        sendMessage(
                                BleRequest.sendMInflation(0, level.zeroHunterAdd(30))
                        )
                        playSound(0x15)
                    }
                }
                else -> return false
            }
            return true
        }

        // Without a step word the chosen side is set to 100 and the other side is sent as 0.
        lisFromTo(been.list, 118, 119, 40)?.let { p ->
            when (p) {
                118 -> {
                    sendMessage(BleRequest.sendMInflation(100, 0))
                    playSound(0x17)
                    handleMPEUi(100, null)
                }
                119 -> {
                    sendMessage(BleRequest.sendMInflation(0, 100))
                    playSound(0x18)
                    handleMPEUi(null, 100)
                }
                else -> return false
            }
            return true
        }

        // 132 sends level 0; 133..135 send fixed levels 2..4. No command sends level 1 directly,
        // so level 1 is reached only through the step commands below.
        lisFromTo(been.list, 132, 137, 40)?.let { p ->
            when (p) {
                132 -> {
                    sendMessage(BleRequest.sendMHeating(0))
                    playSound(0x19)
                    handleMPEUi(0)
                }
                133 -> {
                    sendMessage(BleRequest.sendMHeating(2))
                    playSound(0x2F)
                    handleMPEUi(2)
                }
                134 -> {
                    sendMessage(BleRequest.sendMHeating(3))
                    playSound(0x30)
                    handleMPEUi(3)
                }
                135 -> {
                    sendMessage(BleRequest.sendMHeating(4))
                    playSound(0x31)
                    handleMPEUi(4)
                }
                136 -> {//heating up +
                    BleDataManager.instance.mpeBeen?.let {
                        // The step is taken from the last heat level reported in mpeBeen, and
                        // zeroFourAdd or zeroFourReduce give the next level. The same computed
                        // value goes to the UI and to the device.
                        val level = it.heatLevel.i
                        handleMPEUi(level.zeroFourAdd())
                        sendMessage(BleRequest.sendMHeating(level.zeroFourAdd()))
                        playSound(0x32)
                    }
                }
                137 -> {//heating down -
                    BleDataManager.instance.mpeBeen?.let {
                        val level = it.heatLevel.i
                        handleMPEUi(level.zeroFourReduce())
                        sendMessage(BleRequest.sendMHeating(level.zeroFourReduce()))
                        playSound(0x33)
                    }
                }
                else -> return false
            }
            return true
        }

        // 125..127 choose the shock pattern and 128..130 the pulse length, each with 121 passed as
        // the extra match value.
        lisFromTo(been.list, 125, 130, 40, 121)?.let { p ->
            when (p) {
                125 -> {//随机模式
                    sendMessage(BleRequest.sendMShockMode(0x0))
                    playSound(0x25)
                }
                126 -> {//左右地震模式
                    sendMessage(BleRequest.sendMShockMode(0x1))
                    playSound(0x26)
                }
                127 -> {//波浪模式
                    sendMessage(BleRequest.sendMShockMode(0x2))
                    playSound(0x27)
                }
                128 -> {//短脉冲模式
                    sendMessage(BleRequest.sendMShockTime(0x1))
                    playSound(0x28)
                }
                129 -> {//中脉冲模式
                    sendMessage(BleRequest.sendMShockTime(0x2))
                    playSound(0x29)
                }
                130 -> {//长脉冲模式
                    sendMessage(BleRequest.sendMShockTime(0x3))
                    playSound(0x2a)
                }
                else -> return false
            }
            return true
        }

        // Runs after the shock block at 89 that also looks at 123 and 124, so only input that
        // block left unclaimed (null) reaches the light on/off command.
        listAsScores(been.list, 123, 124, ok, 122, 50)?.let { index ->
            when (index[0]) {
                123 -> {
                    sendMessage(BleRequest.sendMLam(0x1))
                    playSound(0x2b)
                }
                124 -> {
                    sendMessage(BleRequest.sendMLam(0x0))
                    playSound(0x2c)
                }
                else -> return false
            }
            return true
        }

        listAsScore(been.list, 131, 40)?.let {//停按摩
            if (it) {
                sendMessage(BleRequest.sendMStopList())
                playSound(0x2d)
            }
            return it
        }

        // Music on and off reuse the sleep-aid and office mode codes, so handleMPEMusic treats
        // them like those modes. isModeChange is set here but not cleared on the else path.
        lisFromTo(been.list, 139, 140, 40)?.let { p ->
            isModeChange = true
            when (p) {
                139 -> {//开音乐
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                }
                140 -> {//关音乐
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(0x36)
                }
                else -> return false
            }
            return true
        }

        // No matcher claimed the input.
        return false
    }

}
