package com.meltanix.bedding.beddings.base.speech

import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.BedType
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.utils.JsonParserBeen

/**
 * Base for speech-driven screens. It turns parsed voice results into bed commands sent through
 * sendMessage, and each handled command also plays a prompt via playSound.
 */
abstract class BaseSpeechActivity<P> : BaseActivity<P>() {

    /**
     * 处理 mpe 指令
     */
    private fun handleMpeBed(been: JsonParserBeen): Boolean {
        /* 升降微调 */
        listAsScoreLR(
            been.list,
            101,
            60,
            105,
            40,
            115,
            116,
            40
        )?.let {
            // This when has no else branch. If the bed type is null or not one of the three
            // listed, nothing is returned here and control falls through to the next group, so
            // another group may still match the same phrase.
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                // A single bed ignores the side result in it and always drives the first slot of
                // sendMLiftLittle.
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))
                    playSound(1)
                    return true
                }
                // For DOUBLE the side decides the slot. 115 drives the first pair of arguments,
                // 116 the second pair and -2 both pairs, and any other side value stops the whole
                // search with false.
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        // 116 sets only the third argument, the same action as the 115 case but
                        // applied to the other side.
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 0))
                        playSound(1)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(1, 0, 0, 0))
                        playSound(1)
                        return true
                    }
                    -2 -> {
                        // -2 sets both sides at once, matching the DOUBLE_SYN case below.
                        sendMessage(BleRequest.sendMLiftLittle(1, 0, 1, 0))
                        playSound(1)
                        return true
                    }
                    else -> return false
                }
                // A synced double bed always moves both sides, whatever side was heard.
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(1, 0, 1, 0))
                    playSound(1)
                    return true
                }
            }
        }
        // Same match as the first group except for 106 in place of 105. The step value becomes 2
        // instead of 1, and sound 2 is played instead of 1.
        listAsScoreLR(
            been.list,
            101,
            60,
            106,
            40,
            115,
            116,
            40
        )?.let {
            // As above, an unknown or null bed type falls through to the next group.
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))
                    playSound(2)
                    return true
                }
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 0))
                        playSound(2)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(2, 0, 0, 0))
                        playSound(2)
                        return true
                    }
                    -2 -> {
                        sendMessage(BleRequest.sendMLiftLittle(2, 0, 2, 0))
                        playSound(2)
                        return true
                    }
                    else -> return false
                }
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(2, 0, 2, 0))
                    playSound(2)
                    return true
                }
            }
        }
        // Keyword 102 in place of 101 moves the step into the second and fourth arguments of
        // sendMLiftLittle, with the third argument left for the other side.
        listAsScoreLR(
            been.list,
            102,
            60,
            105,
            40,
            115,
            116,
            40
        )?.let {
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 0))
                    playSound(3)
                    return true
                }
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 0, 1))
                        playSound(3)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 0))
                        playSound(3)
                        return true
                    }
                    -2 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 1))
                        playSound(3)
                        return true
                    }
                    else -> return false
                }
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(0, 1, 0, 1))
                    playSound(3)
                    return true
                }
            }
        }
        // 102 with 106 gives step 2 in the second and fourth slots and sound 4.
        listAsScoreLR(
            been.list,
            102,
            60,
            106,
            40,
            115,
            116,
            40
        )?.let {
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 0))
                    playSound(4)
                    return true
                }
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 0, 2))
                        playSound(4)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 0))
                        playSound(4)
                        return true
                    }
                    -2 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 2))
                        playSound(4)
                        return true
                    }
                    else -> return false
                }
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(0, 2, 0, 2))
                    playSound(4)
                    return true
                }
            }
        }
        // Both slots of a side get step 1 here. These thresholds (50 and 30) are lower than in the
        // groups above. This group runs after the four single-slot groups, so a phrase that also
        // meets one of those is handled there first.
        listAsScoreLR(
            been.list,
            103,
            50,
            105,
            40,
            115,
            116,
            30
        )?.let {
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(1, 1, 0, 0))
                    playSound(5)
                    return true
                }
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 1, 1))
                        playSound(5)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(1, 1, 0, 0))
                        playSound(5)
                        return true
                    }
                    -2 -> {
                        sendMessage(BleRequest.sendMLiftLittle(1, 1, 1, 1))
                        playSound(5)
                        return true
                    }
                    else -> return false
                }
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(1, 1, 1, 1))
                    playSound(5)
                    return true
                }
            }
        }
        // Both slots of a side get step 2. This group also starts from keyword 102, like the
        // groups at 100 and 141, which are tried first.
        listAsScoreLR(
            been.list,
            102,
            50,
            106,
            40,
            115,
            116,
            30
        )?.let {
            // Unknown bed type falls through here as well.
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(2, 2, 0, 0))
                    playSound(6)
                    return true
                }
                BedType.DOUBLE.status -> when (it) {
                    116 -> {
                        sendMessage(BleRequest.sendMLiftLittle(0, 0, 2, 2))
                        playSound(6)
                        return true
                    }
                    115 -> {
                        sendMessage(BleRequest.sendMLiftLittle(2, 2, 0, 0))
                        playSound(6)
                        return true
                    }
                    -2 -> {
                        sendMessage(BleRequest.sendMLiftLittle(2, 2, 2, 2))
                        playSound(6)
                        return true
                    }
                    else -> return false
                }
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLiftLittle(2, 2, 2, 2))
                    playSound(6)
                    return true
                }
            }
        }
        /* 角度 */
        lisFromToLR(
            been.list,
            0,
            10,
            30,
            101,
            50,
            115,
            116,
            40
        )?.let {
            // -1 in the first element means no usable angle was found, so the call ends with false
            // instead of trying later groups.
            if (it[0] == -1) return false
            // The heard angle value is doubled before sending. For example, a value of 15 sends
            // 30. The first argument of sendMLift is set for 101 and the second for 102 (next
            // group). null leaves that position out of the command.
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    sendMessage(
                        BleRequest.sendMLift(
                            it[0] * 2,null,
                            null,null
                        )
                    )
                    playSound(7)
                    return true
                }
                BedType.DOUBLE.status -> {
                    // For this group it[1] carries the side, as in the fine-step groups: 116
                    // targets the third argument, 115 the first and -2 both.
                    when (it[1]) {
                        116 -> {
                            sendMessage(
                                BleRequest.sendMLift(
                                    null,
                                    null,
                                    it[0] * 2,
                                    null
                                )
                            )
                            playSound(7)
                            return true
                        }
                        115 -> {
                            sendMessage(
                                BleRequest.sendMLift(
                                    it[0] * 2,
                                    null,
                                    null,null
                                )
                            )
                            playSound(7)
                            return true
                        }
                        -2 -> {
                            // Both sides get the same doubled angle.
                            sendMessage(
                                BleRequest.sendMLift(
                                    it[0] * 2,
                                    null,
                                    it[0] * 2,
                                    null
                                )
                            )
                            playSound(7)
                            return true
                        }
                        else ->  return false
                    }
                }
                // A synced double bed always sets both first-slot positions.
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLift(it[0] * 2, null, it[0] * 2, null))
                    playSound(7)
                    return true
                }
            }
        }
        // The angle group for keyword 102 with an upper bound of 25 instead of 30. The doubled
        // value goes into the second argument, or the fourth for the other side.
        lisFromToLR(
            been.list,
            0,
            10,
            25,
            102,
            50,
            115,
            116,
            40
        )?.let {
            // Same -1 guard as the first angle group.
            if (it[0] == -1) return false
            when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                BedType.SINGLE.status -> {
                    // For a single bed this call passes 0 rather than null for the last two
                    // positions.
                    sendMessage(
                        BleRequest.sendMLift(
                            null,
                            it[0] * 2,0,0
                        )
                    )
                    playSound(8)
                    return true
                }
                // The case order here is 115 then 116, which differs from other groups but has no
                // effect on matching.
                BedType.DOUBLE.status -> when (it[1]) {
                    115 -> {
                        sendMessage(
                            BleRequest.sendMLift(
                                null,
                                it[0] * 2,
                                null,
                                null
                            )
                        )
                        playSound(8)
                        return true
                    }
                    // 116 puts the doubled angle into the fourth argument only.
                    116 -> {
                        sendMessage(
                            BleRequest.sendMLift(
                               null,
                               null,
                               null,
                               it[0] * 2
                           )
                        )
                        playSound(8)
                        return true
                    }
                    -2 -> {
                        sendMessage(
                            BleRequest.sendMLift(
                                null,
                                it[0] * 2,
                                null,
                                it[0] * 2
                            )
                        )
                        playSound(8)
                        return true
                    }
                    else ->  return false
                }
                // Synced double sets the second and fourth positions together.
                BedType.DOUBLE_SYN.status -> {
                    sendMessage(BleRequest.sendMLift(null, it[0] * 2, null, it[0] * 2))
                    playSound(8)
                    return true
                }
            }
        }
        /* 模式 */
        lisFromToLR(
            been.list,
            107,
            111,
            40,
            114,
            15,
            115,
            116,
            40
        )?.let {
            // it[0] is the matched keyword in 107..111 and it[1] is the side. This group also
            // passes 114 with threshold 15 and uses the RE* mode commands. It is tried before the
            // group at 710, which maps the same keywords 107..111 to the TO* commands, so a phrase
            // that meets both is sent as RE*.
            when (it[0]) {
                107 -> {
                    // Unlike the earlier groups, every bed-type when here has an else that returns
                    // false. An unknown bed type therefore stops the search instead of falling
                    // through.
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            // sendMMode takes the first side's mode and then the second side's. 0
                            // leaves a side unset.
                            sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                            playSound(16)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                // 116 sends the mode to the second side only.
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.RELIE.com
                                    )
                                )
                                playSound(16)
                                return true
                            }
                            115 -> {
                                sendMessage(BleRequest.sendMMode(BleRequest.MpeCom.RELIE.com, 0))
                                playSound(16)
                                return true
                            }
                            -2 -> {
                                // -2 sends the same mode to both sides.
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.RELIE.com,
                                        BleRequest.MpeCom.RELIE.com
                                    )
                                )
                                playSound(16)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.RELIE.com,
                                    BleRequest.MpeCom.RELIE.com
                                )
                            )
                            playSound(16)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 108 maps to REDSLEEP with sound 17. The side handling is the same as for 107.
                108 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.REDSLEEP.com,
                                    0
                                )
                            )
                            playSound(17)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.REDSLEEP.com
                                    )
                                )
                                playSound(17)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.REDSLEEP.com,
                                        0
                                    )
                                )
                                playSound(17)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.REDSLEEP.com,
                                        BleRequest.MpeCom.REDSLEEP.com
                                    )
                                )
                                playSound(17)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.REDSLEEP.com,
                                    BleRequest.MpeCom.REDSLEEP.com
                                )
                            )
                            playSound(17)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 109 maps to RERELAX with sound 18.
                109 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.RERELAX.com,
                                    0
                                )
                            )
                            playSound(18)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.RERELAX.com
                                    )
                                )
                                playSound(18)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.RERELAX.com,
                                        0
                                    )
                                )
                                playSound(18)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.RERELAX.com,
                                        BleRequest.MpeCom.RERELAX.com
                                    )
                                )
                                playSound(18)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.RERELAX.com,
                                    BleRequest.MpeCom.RERELAX.com
                                )
                            )
                            playSound(18)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 110 maps to RECASUAL with sound 19.
                110 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.RECASUAL.com,
                                    0
                                )
                            )
                            playSound(19)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.RECASUAL.com
                                    )
                                )
                                playSound(19)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.RECASUAL.com,
                                        0
                                    )
                                )
                                playSound(19)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.RECASUAL.com,
                                        BleRequest.MpeCom.RECASUAL.com
                                    )
                                )
                                playSound(19)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.RECASUAL.com,
                                    BleRequest.MpeCom.RECASUAL.com
                                )
                            )
                            playSound(19)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 111 maps to REPREGNANT with sound 20.
                111 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.REPREGNANT.com,
                                    0
                                )
                            )
                            playSound(20)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.REPREGNANT.com
                                    )
                                )
                                playSound(20)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.REPREGNANT.com,
                                        0
                                    )
                                )
                                playSound(20)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.REPREGNANT.com,
                                        BleRequest.MpeCom.REPREGNANT.com
                                    )
                                )
                                playSound(20)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.REPREGNANT.com,
                                    BleRequest.MpeCom.REPREGNANT.com
                                )
                            )
                            playSound(20)
                            return true
                        }
                        else ->  return false
                    }
                }
                else ->  return false
            }
        }
        /* 模式 */
        lisFromToLR(
            been.list,
            107,
            113,
            30,
            115,
            116,
            40
        )?.let {
            // The second mode group covers 107..113 and the TO* commands with sounds 9 to 15. It
            // is only reached when the group at 416 did not match.
            when (it[0]) {
                107 -> {
                    // An unknown bed type returns false here, as in the group above.
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOLIE.com,
                                    0
                                )
                            )
                            playSound(9)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TOLIE.com
                                    )
                                )
                                playSound(9)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOLIE.com,
                                        0
                                    )
                                )
                                playSound(9)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOLIE.com,
                                        BleRequest.MpeCom.TOLIE.com
                                    )
                                )
                                playSound(9)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOLIE.com,
                                    BleRequest.MpeCom.TOLIE.com
                                )
                            )
                            playSound(9)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 108 maps to TODSLEEP with sound 10.
                108 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TODSLEEP.com,
                                    0
                                )
                            )
                            playSound(10)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TODSLEEP.com
                                    )
                                )
                                playSound(10)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TODSLEEP.com,
                                        0
                                    )
                                )
                                playSound(10)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TODSLEEP.com,
                                        BleRequest.MpeCom.TODSLEEP.com
                                    )
                                )
                                playSound(10)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TODSLEEP.com,
                                    BleRequest.MpeCom.TODSLEEP.com
                                )
                            )
                            playSound(10)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 109 maps to TORELAX with sound 11.
                109 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TORELAX.com,
                                    0
                                )
                            )
                            playSound(11)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TORELAX.com
                                    )
                                )
                                playSound(11)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TORELAX.com,
                                        0
                                    )
                                )
                                playSound(11)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TORELAX.com,
                                        BleRequest.MpeCom.TORELAX.com
                                    )
                                )
                                playSound(11)
                                return true
                            }
                            else -> {
                                return false
                            }
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TORELAX.com,
                                    BleRequest.MpeCom.TORELAX.com
                                )
                            )
                            playSound(11)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 110 maps to TOCASUAL with sound 12.
                110 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOCASUAL.com,
                                    0
                                )
                            )
                            playSound(12)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TOCASUAL.com
                                    )
                                )
                                playSound(12)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOCASUAL.com,
                                        0
                                    )
                                )
                                playSound(12)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOCASUAL.com,
                                        BleRequest.MpeCom.TOCASUAL.com
                                    )
                                )
                                playSound(12)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOCASUAL.com,
                                    BleRequest.MpeCom.TOCASUAL.com
                                )
                            )
                            playSound(12)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 111 maps to TOPREGNANT with sound 13.
                111 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOPREGNANT.com,
                                    0
                                )
                            )
                            playSound(13)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TOPREGNANT.com
                                    )
                                )
                                playSound(13)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOPREGNANT.com,
                                        0
                                    )
                                )
                                playSound(13)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOPREGNANT.com,
                                        BleRequest.MpeCom.TOPREGNANT.com
                                    )
                                )
                                playSound(13)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOPREGNANT.com,
                                    BleRequest.MpeCom.TOPREGNANT.com
                                )
                            )
                            playSound(13)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 112 maps to TOAWAKE with sound 14. This keyword exists only in this group.
                112 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOAWAKE.com,
                                    0
                                )
                            )
                            playSound(14)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TOAWAKE.com
                                    )
                                )
                                playSound(14)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOAWAKE.com,
                                        0
                                    )
                                )
                                playSound(14)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOAWAKE.com,
                                        BleRequest.MpeCom.TOAWAKE.com
                                    )
                                )
                                playSound(14)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOAWAKE.com,
                                    BleRequest.MpeCom.TOAWAKE.com
                                )
                            )
                            playSound(14)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 113 maps to TOSLEEP_AID with sound 15. This keyword exists only in this group.
                113 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOSLEEP_AID.com,
                                    0
                                )
                            )
                            playSound(15)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        0,
                                        BleRequest.MpeCom.TOSLEEP_AID.com
                                    )
                                )
                                playSound(15)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOSLEEP_AID.com,
                                        0
                                    )
                                )
                                playSound(15)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMMode(
                                        BleRequest.MpeCom.TOSLEEP_AID.com,
                                        BleRequest.MpeCom.TOSLEEP_AID.com
                                    )
                                )
                                playSound(15)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(
                                BleRequest.sendMMode(
                                    BleRequest.MpeCom.TOSLEEP_AID.com,
                                    BleRequest.MpeCom.TOSLEEP_AID.com
                                )
                            )
                            playSound(15)
                            return true
                        }
                        else ->  return false
                    }
                }
                else ->  return false
            }
        }
        /* 充气 */
        lisFromToLR(
            been.list,
            132,
            134,
            30,
            115,
            116,
            50
        )?.let {
            // Preset inflation levels: 132 sends 90, 133 sends 70 and 134 sends 50. The first
            // argument of sendMInflation is the first side and the second argument the other side.
            // 0 leaves that side unset.
            when (it[0]) {
                132 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            // A single bed always inflates the first side.
                            sendMessage(BleRequest.sendMInflation(90, 0))
                            playSound(21)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        0,
                                        90
                                    )
                                )
                                playSound(21)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        90,
                                        0
                                    )
                                )
                                playSound(21)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        90,
                                        90
                                    )
                                )
                                playSound(21)
                                return true
                            }
                            else ->  return false
                        }
                        // A synced double inflates both sides to the preset.
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(BleRequest.sendMInflation(90, 90))
                            playSound(21)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 133 is the 70 preset, with sound 22.
                133 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(BleRequest.sendMInflation(70, 0))
                            playSound(22)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        0,
                                        70
                                    )
                                )
                                playSound(22)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        70,
                                        0
                                    )
                                )
                                playSound(22)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        70,
                                        70
                                    )
                                )
                                playSound(22)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(BleRequest.sendMInflation(70, 70))
                            playSound(22)
                            return true
                        }
                        else ->  return false
                    }
                }
                // 134 is the 50 preset, with sound 23.
                134 -> {
                    when (BleDataManager.instance.mpeBeen?.type?.getI()) {
                        BedType.SINGLE.status -> {
                            sendMessage(BleRequest.sendMInflation(50, 0))
                            playSound(23)
                            return true
                        }
                        BedType.DOUBLE.status -> when (it[1]) {
                            116 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        0,
                                        50
                                    )
                                )
                                playSound(23)
                                return true
                            }
                            115 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        50,
                                        0
                                    )
                                )
                                playSound(23)
                                return true
                            }
                            -2 -> {
                                sendMessage(
                                    BleRequest.sendMInflation(
                                        50,
                                        50
                                    )
                                )
                                playSound(23)
                                return true
                            }
                            else ->  return false
                        }
                        BedType.DOUBLE_SYN.status -> {
                            sendMessage(BleRequest.sendMInflation(50, 50))
                            playSound(23)
                            return true
                        }
                        else ->  return false
                    }
                }
                else -> return false
            }
        }
        /* 充气档位 */
        lisFromTos(
            been.list,
            arrayListOf(10, 20, 30, 40, 50, 60, 70, 80, 90, 100),
            40,
            119,
            40,
            115,
            116,
            50
        )?.let {
            // it[0] is a level from the list 10..100 and is sent unchanged. For example, 60 sends
            // 60. Unlike the earlier groups, this one does not check the bed type.
            when (it[0]) {
                // Any level outside the list returns false. Only the ten listed values are
                // accepted.
                10, 20, 30, 40, 50, 60, 70, 80, 90, 100 -> when (it[1]) {
                    115 -> {
                        sendMessage(BleRequest.sendMInflation(it[0], 0))
                        playSound(24)
                        // The UI is updated with the same level. null marks the side that was not
                        // changed.
                        handleMPEUi(it[0], null)
                        return true
                    }
                    116 -> {
                        sendMessage(BleRequest.sendMInflation(0, it[0]))
                        playSound(25)
                        handleMPEUi(null, it[0])
                        return true
                    }
                    else -> {
                        sendMessage(BleRequest.sendMInflation(it[0], it[0]))
                        playSound(26)
                        handleMPEUi(it[0], it[0])
                        return true
                    }
                }
                else -> {
                    return false
                }
            }
        }
        /* 充气微调 */
        lisFromToLR(
            been.list,
            117,
            118,
            20,
            115,
            116,
            30
        )?.let {
            // Fine inflation: 117 sends step 2 and 118 sends step 1, for the side given by it[1].
            // Any unknown side returns false.
            when (it[0]) {
                117 -> {
                    if (it[1] == 115) {
                        sendMessage(BleRequest.sendMInflationLittle(2, 0))
                        playSound(27)
                        return true
                    } else  if (it[1] == 116){
                        sendMessage(BleRequest.sendMInflationLittle(0, 2))
                        playSound(27)
                        return true
                    } else if (it[1] == -2){
                        sendMessage(BleRequest.sendMInflationLittle(2, 2))
                        playSound(27)
                        return true
                    } else {
                        return false
                    }
                }
                118 -> {
                    // This branch returns through an if expression. The 115 and final else arms
                    // yield values, while the middle arms return directly. The result is the same
                    // either way.
                    return if (it[1] == 115) {
                        sendMessage(BleRequest.sendMInflationLittle(1, 0))
                        playSound(28)
                        true
                    } else  if (it[1] == 116){
                        sendMessage(BleRequest.sendMInflationLittle(0, 1))
                        playSound(28)
                        return true
                    } else if (it[1] == -2){
                        sendMessage(BleRequest.sendMInflationLittle(1, 1))
                        playSound(28)
                        return true
                    } else {
                        false
                    }
                }
                else -> {
                    return false
                }
            }

        }
        /* 加热 */
        lisFromTo(
            been.list,
            0,
            5,
            35,
            121,
            30
        )?.let {
            // Heating levels 0 to 5 are sent as they stand. The sound is 29 plus the level, for
            // example level 3 plays 32. The UI is updated with the same level.
            when (it) {
                0 -> {
                    sendMessage(BleRequest.sendMHeating(0))
                    playSound(29)
                    handleMPEUi(0)
                    return true
                }
                1 -> {
                    sendMessage(BleRequest.sendMHeating(1))
                    playSound(30)
                    handleMPEUi(1)
                    return true
                }
                2 -> {
                    sendMessage(BleRequest.sendMHeating(2))
                    playSound(31)
                    handleMPEUi(2)
                    return true
                }
                3 -> {
                    sendMessage(BleRequest.sendMHeating(3))
                    playSound(32)
                    handleMPEUi(3)
                    return true
                }
                4 -> {
                    sendMessage(BleRequest.sendMHeating(4))
                    playSound(33)
                    handleMPEUi(4)
                    return true
                }
                5 -> {
                    sendMessage(BleRequest.sendMHeating(5))
                    playSound(34)
                    handleMPEUi(5)
                    return true
                }
                else -> {
                    return false
                }
            }
        }
        /*振动*/
        listAsScore(
            been.list,
            124,
            125,
            40,
            101,
            102,
            40,
            122,
            50
        )?.let {
            // Vibration: 124 sends strength 1 and 125 sends strength 2. sendMShock takes the first
            // position and then the second. it[1] 101 targets the first, 103 the second, and any
            // other value both.
            when (it[0]) {
                124 -> {
                    when (it[1]) {
                        101 -> {
                            sendMessage(BleRequest.sendMShock(1, 0))
                            playSound(35)
                            return true
                        }
                        103 -> {
                            sendMessage(BleRequest.sendMShock(0, 1))
                            playSound(36)
                            return true
                        }
                        else -> {
                            sendMessage(BleRequest.sendMShock(1, 1))
                            playSound(37)
                            return true
                        }
                    }
                }
                125 -> {
                    when (it[1]) {
                        101 -> {
                            sendMessage(BleRequest.sendMShock(2, 0))
                            playSound(38)
                            return true
                        }
                        103 -> {
                            sendMessage(BleRequest.sendMShock(0, 2))
                            playSound(39)
                            return true
                        }
                        else -> {
                            sendMessage(BleRequest.sendMShock(2, 2))
                            playSound(40)
                            return true
                        }
                    }
                }
                else -> {
                    return false
                }
            }
        }
        /*按摩模式/时间*/
        lisFromTo(
            been.list,
            126,
            131,
            40,
            121
        )?.let {
            // 126..128 select shock modes 0..2 and 129..131 select shock times 1..3. The sounds
            // run 41 to 46 in the same order.
            when (it) {
                126 -> {
                    sendMessage(BleRequest.sendMShockMode(0))
                    playSound(41)
                    return true
                }
                127 -> {
                    sendMessage(BleRequest.sendMShockMode(1))
                    playSound(42)
                    return true
                }
                128 -> {
                    sendMessage(BleRequest.sendMShockMode(2))
                    playSound(43)
                    return true
                }
                129 -> {
                    sendMessage(BleRequest.sendMShockTime(1))
                    playSound(44)
                    return true
                }
                130 -> {
                    sendMessage(BleRequest.sendMShockTime(2))
                    playSound(45)
                    return true
                }
                // 131 also appears in the stop group below. This group is tried first, so a phrase
                // matched here never reaches stop.
                131 -> {
                    sendMessage(BleRequest.sendMShockTime(3))
                    playSound(46)
                    return true
                }
                else -> {
                    return false
                }
            }
        }
        listAsScores(
            been.list,
            124,
            125,
            40,
            123,
            40
        )?.let {
            // 124 sends sendMLam(1) and 125 sends sendMLam(0). This group also uses 124 and 125,
            // so it is only reached when the vibration group above did not match.
            when (it[0]) {
                124 -> {
                    sendMessage(BleRequest.sendMLam(1))
                    playSound(47)
                    return true
                }
                125 -> {
                    sendMessage(BleRequest.sendMLam(0))
                    playSound(48)
                    return true
                }
                else -> {
                    return false
                }
            }
        }
        /* 停止 */
        listAsScore(
            been.list,
            131,
            40
        )?.let {
            // Stop is sent only when the match is true. A false match falls through to the final
            // false.
            if (it) {
                sendMessage(BleRequest.sendMStopList())
                playSound(49)
                return true
            }
        }
        // Nothing matched, or a group matched but its bed-type when had no case for the current
        // type.
        return false
    }
}
