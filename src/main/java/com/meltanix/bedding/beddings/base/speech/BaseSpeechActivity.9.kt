package com.meltanix.bedding.beddings.base.speech

import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.extend.utils.JsonParserBeen
import com.meltanix.pbase.extend.utils.ScoreBeen

abstract class BaseSpeechActivity<P> : BaseActivity<P>() {
    private var isModeChange = false

    /**
     * Branches are tried in a fixed order and the first matcher that returns non-null decides the
     * result, even when it then does nothing. Reordering them changes which command wins when
     * several ids score.
     */
    private fun handleMpeV2Bed(
        been: JsonParserBeen,
        mpeType: Int,
        isChair: Boolean?
    ): Boolean {
        // Stays false when a matching branch only rejects, so the caller gets false without any
        // later branch being tried.
        var isToDo = false
        val score = 60
        val score2 = 40

        // 电动角度床
        val headHappy = listAsScore(been.list, 101, score, 105, score2)
        if (headHappy != null) {
            if (headHappy) {
                sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))
                playSound(1)
                isToDo = true
            }
            return isToDo
        }
        val headWhole = listAsScore(been.list, 101, score, 106, score2)
        if (headWhole != null) {
            if (headWhole) {
                sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))
                playSound(2)
                isToDo = true
            }
            return isToDo
        }
        val footHappy = listAsScore(been.list, 102, score, 105, score2)
        if (footHappy != null) {
            if (footHappy) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 0))
                playSound(3)
                isToDo = true
            }
            return isToDo
        }
        val footWhole = listAsScore(been.list, 102, score, 106, score2)
        if (footWhole != null) {
            if (footWhole) {
                sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 0))
                playSound(4)
                isToDo = true
            }
            return isToDo
        }
        val tuneHappy = listAsScore(been.list, 103, 50, 105, score2)
        if (tuneHappy != null) {
            if (tuneHappy) {
                sendMessage(BleRequest.sendMLiftLittle(1, 0, 1, 0))
                playSound(5)
                isToDo = true
            }
            return isToDo
        }
        val tuneWhole = listAsScore(been.list, 103, 50, 106, score2)
        if (tuneWhole != null) {
            if (tuneWhole) {
                sendMessage(BleRequest.sendMLiftLittle(2, 0, 2, 0))
                playSound(6)
                isToDo = true
            }
            return isToDo
        }

        // 普通角度床
        val liftScore = lisFromTo(been.list, 0, 10, 30, 101, 50)
        if (liftScore != null) {
            // -1 means the first present id in the range, or id 101, scored too low. The handler
            // stops here and tries no later branch.
            if (liftScore == -1) return false
            sendMessage(BleRequest.sendMLift(liftScore * 2, null, null, null))
            playSound(7)
            return true
        }
        // Same range as the branch above, but it needs 102 with 50 instead of 101. It is reached
        // only when that branch found no pair of ids.
        val tuneLiftScore = lisFromTo(been.list, 0, 10, 25, 102, 50)
        if (tuneLiftScore != null) {
            if (tuneLiftScore == -1) return false
            sendMessage(BleRequest.sendMLift(null, null, tuneLiftScore * 2, null))
            playSound(8)
            return true
        }

        // 马杀鸡
        if (mpeType == 2) {
            val lrScore = listAsScore(been.list,
                124, 125, 35, 101, 102, score2, 122, 50
            )
            if (lrScore != null) {
                when (lrScore[0]) {
                    124 -> {
                        when (lrScore[1]) {
                            101 -> {
                                sendMessage(BleRequest.sendMShock(1, 0))
                                playSound(33)
                                isToDo = true
                            }
                            102 -> {
                                sendMessage(BleRequest.sendMShock(0, 1))
                                playSound(34)
                                isToDo = true
                            }
                            else -> {
                                sendMessage(BleRequest.sendMShock(1, 1))
                                playSound(35)
                                isToDo = true
                            }
                        }
                    }
                    125 -> {
                        when (lrScore[1]) {
                            101 -> {
                                sendMessage(BleRequest.sendMShock(2, 0))
                                playSound(36)
                                isToDo = true
                            }
                            102 -> {
                                sendMessage(BleRequest.sendMShock(0, 2))
                                playSound(37)
                                isToDo = true
                            }
                            else -> {
                                sendMessage(BleRequest.sendMShock(2, 2))
                                playSound(38)
                                isToDo = true
                            }
                        }
                    }
                    else -> {
                    }
                }
                return isToDo
            }
        }

        // 模式推荐
        val reScore = lisFromTo(been.list, 107, 113, 40, 114, 15)
        if (reScore != null) {
            when (reScore) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                    playSound(16)
                    isToDo = true
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REDSLEEP.com, 0))
                    playSound(17)
                    isToDo = true
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RERELAX.com, 0))
                    playSound(18)
                    isToDo = true
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RECASUAL.com, 0))
                    playSound(19)
                    isToDo = true
                }
                112 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RESLEEP_AID.com, 0))
                    playSound(52)
                    isToDo = true
                }
                113 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.REOFFIC.com, 0))
                    if (isChair == true)
                        playSound(63)
                    else
                        playSound(61)
                    isToDo = true
                }
                else -> {
                }
            }
            return isToDo
        }

        // 直接使用模式
        val toScore = lisFromTo(been.list, 107, 113, 30)
        if (toScore != null) {
            // Set before the when so every listed mode keeps it. The else, which also takes -1,
            // clears it. 111 sends nothing and returns false, yet leaves it true.
            isModeChange = true
            when (toScore) {
                107 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOLIE.com, 0))
                    playSound(9)
                    handleMPEMusic(BleRequest.MpeCom.TOLIE.com)
                    isToDo = true
                }
                108 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TODSLEEP.com, 0))
                    playSound(10)
                    handleMPEMusic(BleRequest.MpeCom.TODSLEEP.com)
                    isToDo = true
                }
                109 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TORELAX.com, 0))
                    playSound(11)
                    handleMPEMusic(BleRequest.MpeCom.TORELAX.com)
                    isToDo = true
                }
                110 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOCASUAL.com, 0))
                    playSound(12)
                    handleMPEMusic(BleRequest.MpeCom.TOCASUAL.com)
                    isToDo = true
                }
                111 -> {
                }
                112 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOSLEEP_AID.com, 0))
                    playSound(15)
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                    isToDo = true
                }
                113 -> {
                    sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.TOOFFIC.com, 0))
                    if (isChair == true)
                        playSound(62)
                    else
                        playSound(60)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    isToDo = true
                }
                else -> {
                    isModeChange = false
                }
            }
            return isToDo
        }

        // 马达模式
        val shockModeScore = lisFromTo(been.list, 126, 131, 40, 121)
        if (shockModeScore != null) {
            // 126..128 pick the motor mode and 129..131 pick a duration of 1..3. A -1 matches no
            // case and returns false.
            when (shockModeScore) {
                126 -> {
                    sendMessage(BleRequest.sendMShockMode(0))
                    playSound(39)
                    isToDo = true
                }
                127 -> {
                    sendMessage(BleRequest.sendMShockMode(1))
                    playSound(40)
                    isToDo = true
                }
                128 -> {
                    sendMessage(BleRequest.sendMShockMode(2))
                    playSound(41)
                    isToDo = true
                }
                129 -> {
                    sendMessage(BleRequest.sendMShockTime(1))
                    playSound(42)
                    isToDo = true
                }
                130 -> {
                    sendMessage(BleRequest.sendMShockTime(2))
                    playSound(43)
                    isToDo = true
                }
                131 -> {
                    sendMessage(BleRequest.sendMShockTime(3))
                    playSound(44)
                    isToDo = true
                }
            }
            return isToDo
        }

        // 灯光模式
        val lampOnScore = listAsScores(been.list, 124, 125, score2, 123, score2)
        if (lampOnScore != null) {
            when (lampOnScore[0]) {
                124 -> {
                    sendMessage(BleRequest.sendMLam(1))
                    playSound(45)
                    isToDo = true
                }
                125 -> {
                    sendMessage(BleRequest.sendMLam(0))
                    playSound(46)
                    isToDo = true
                }
                else -> {
                }
            }
            return isToDo
        }

        // 停止按摩
        val stopScore = listAsScore(been.list, 132, score2)
        if (stopScore != null) {
            if (stopScore) {
                sendMessage(BleRequest.sendMStopList())
                playSound(47)
                isToDo = true
            }
            return isToDo
        }

        // 终极智能
        val sissScore = lisFromTo(been.list, 139, 140, 40)
        if (sissScore != null) {
            isModeChange = true
            when (sissScore) {
                139 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOSLEEP_AID.com)
                    isToDo = true
                }
                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(58)
                    isToDo = true
                }
                else -> {
                }
            }
            return isToDo
        }
        return isToDo
    }

    /**
     * Ids are checked in ascending order from `from` to `to`. The first id that appears in the
     * list decides: it returns that id if its score is at least toScore, otherwise -1. It returns
     * null for an empty list or when no id in the range appears. Example: range 107..113 with
     * threshold 30 and entries 109=20, 110=80 gives -1, because 109 is checked first.
     */
    private fun lisFromTo(list: ArrayList<ScoreBeen>, from: Int, to: Int, toScore: Int): Int? {
        if (list.size < 1)
            return null
        var i = from
        while (i <= to) {
            list@ for (been in list) {
                if (been.id == i)
                    // For duplicate ids, the first entry in list order is used.
                    return if (been.score >= toScore)
                        i
                    else
                        -1
            }
            i++
        }
        return null
    }

    /**
     * Returns [id, -2] when neither id2 nor id3 is present, [id, matchedId] when that entry
     * reaches toScore3, and [id, -1] when it does not. It returns [-1, 0] when the first present
     * id is below toScore, and null when nothing matches.
     */
    private fun lisFromToLR(
        list: ArrayList<ScoreBeen>, from: Int, to: Int, toScore: Int,
        id2: Int, id3: Int, toScore3: Int? = 50
    ): ArrayList<Int>? {
        if (list.size < 1)
            return null
        var i = from
        while (i <= to) {
            // 先取出id1的得分项
            var has1: ScoreBeen? = null
            // 取出id2或id3的得分项
            var hasLR: ScoreBeen? = null
            for (been in list) {
                if (been.id == i)
                    has1 = been
                // If both id2 and id3 are present, the later entry in list order wins.
                if (been.id == id2 || been.id == id3)
                    hasLR = been
            }
            if (has1 != null) {
                return if (has1.score >= toScore) {
                    return if (hasLR == null) {
                        arrayListOf(i, -2)
                    } else {
                        // 根据toScore3判断是否要执行lr
                        val rhScore = hasLR.score
                        // A null toScore3 throws here, but only once the main id has passed and a
                        // side entry exists.
                        if(rhScore >= toScore3!!) {
                            arrayListOf(i, hasLR.id)
                        }
                        else {
                            arrayListOf(i, -1)
                        }
                    }
                }
                else
                    arrayListOf(-1, 0)
            }
            i++
        }
        return null
    }

    /**
     * Gives the same result as the four-argument overload, except that duplicates resolve to the
     * last matching entry. It also returns null for an empty list, because the loop finds nothing.
     */
    private fun lisFromTo(list: ArrayList<ScoreBeen>, from: Int, to: Int, toScore: Int, id2: Int): Int? {
        var i = from
        while (i <= to) {
            var has: ScoreBeen? = null
            list@ for (been in list) {
                if (been.id == i)
                    has = been
                if (been.id == id2)
                    continue@list
            }
            if (has != null) {
                return if (has.score >= toScore)
                    i
                else
                    -1
            }
            i++
        }
        return null
    }

    /**
     * Id i counts only if id2 is also present. When id2 is missing, every i is skipped and the
     * result is null, not -1. Example: with 3=40 and 101=60 and thresholds 30/50, it returns 3.
     * With 101=45 it returns -1.
     */
    private fun lisFromTo(
        list: ArrayList<ScoreBeen>, from: Int, to: Int, toScore: Int,
        id2: Int, toScore2: Int
    ): Int? {
        var i = from
        while (i <= to) {
            var has: ScoreBeen? = null
            var has2: ScoreBeen? = null
            for (been in list) {
                if (been.id == i)
                    has = been
                if (been.id == id2)
                    has2 = been
            }
            // Id2 is looked up again for each i, so its presence does not depend on i.
            if (has != null && has2 != null) {
                return if (has.score >= toScore && has2.score >= toScore2)
                    i
                else
                    -1
            }
            i++
        }
        return null
    }

    /**
     * Works like the other LR matcher, but the main id also needs id2 to reach toScore2. A failed
     * threshold returns [-1, -1] here instead of [-1, 0].
     */
    private fun lisFromToLR(
        list: ArrayList<ScoreBeen>, from: Int, to: Int, toScore: Int,
        id2: Int, toScore2: Int, id3: Int, id4: Int, toScore3: Int? = 50
    ): ArrayList<Int>? {
        var i = from
        while (i <= to) {
            // 先取出id1和id2的分
            var has1: ScoreBeen? = null
            var has2: ScoreBeen? = null
            // 取出id3或id4的得分项
            var hasLR: ScoreBeen? = null
            for (been in list) {
                if (been.id == i)
                    has1 = been
                if (been.id == id2)
                    has2 = been
                if (been.id == id3 || been.id == id4)
                    hasLR = been
            }
            // When id2 is absent, no id can match and the loop ends with null.
            if (has1 != null && has2 != null) {
                if (has1.score >= toScore && has2.score >= toScore2) {
                    return if (hasLR == null) {
                        arrayListOf(i, -2)
                    } else {
                        // 根据toScore3判断是否要执行lr
                        val rhScore = hasLR.score
                        if(rhScore >= toScore3!!) {
                            arrayListOf(i, hasLR.id)
                        }
                        else {
                            arrayListOf(i, -1)
                        }
                    }
                }
                else
                    return arrayListOf(-1, -1)
            }
            i++
        }
        return null
    }
}
