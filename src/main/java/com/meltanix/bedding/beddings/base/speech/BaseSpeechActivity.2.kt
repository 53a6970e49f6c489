package com.meltanix.bedding.beddings.base.speech

import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.utils.JsonParserBeen

// Maps recognised speech commands for chair and limos devices to device commands,
// sounds and music modes.
public abstract class BaseSpeechActivity<P : Any> : BaseActivity<P>() {
    var isModeChange = false

    /**
     * Steps are tried in a fixed order and the first one that returns non-null decides the result,
     * so a memory or mode phrase is only reached when none of the six movement checks produced a
     * result.
     */
    private fun handleHj001(been: JsonParserBeen, type: Int, isChair: Boolean): Boolean {
        // A non-null result of listAsScore ends the search, whether it matched or not.
        val headUp = listAsScore(been.list, 101, 45, 105, 40)
        if (headUp != null) {
            if (headUp) {
                handleLongpress(BleRequest.ChairCom.HeadUp.com, type)
                playSound(0)
            }
            return headUp
        }
        val headDown = listAsScore(been.list, 101, 45, 106, 40)
        if (headDown != null) {
            if (headDown) {
                handleLongpress(BleRequest.ChairCom.HeadDown.com, type)
                playSound(1)
            }
            return headDown
        }
        val footUp = listAsScore(been.list, 102, 45, 105, 40)
        if (footUp != null) {
            if (footUp) {
                handleLongpress(BleRequest.ChairCom.FootUp.com, type)
                playSound(2)
            }
            return footUp
        }
        val footDown = listAsScore(been.list, 102, 45, 106, 40)
        if (footDown != null) {
            if (footDown) {
                handleLongpress(BleRequest.ChairCom.FootDown.com, type)
                playSound(3)
            }
            return footDown
        }
        val allUp = listAsScore(been.list, 103, 45, 105, 40)
        if (allUp != null) {
            if (allUp) {
                handleLongpress(BleRequest.ChairCom.AllUp.com, type)
                playSound(4)
            }
            return allUp
        }
        val allDown = listAsScore(been.list, 103, 45, 106, 40)
        if (allDown != null) {
            if (allDown) {
                handleLongpress(BleRequest.ChairCom.AllDown.com, type)
                playSound(5)
            }
            return allDown
        }
        // A non-null code from lisFromTo ends the search here, so the limos mode check below
        // cannot run for any code this call returned.
        val lisFromTo = lisFromTo(been.list, 108, 112, 40, 113, 50)
        if (lisFromTo != null) {
            // Only codes 108 to 112 have a branch; any other non-null code returns false without
            // trying the mode or music checks.
            when (lisFromTo) {
                108 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ANTIMemory.com))
                    playSound(9)
                    return true
                }

                109 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory1.com))
                    playSound(12)
                    return true
                }

                110 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory2.com))
                    playSound(14)
                    return true
                }

                111 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ZGMemory.com))
                    playSound(16)
                    return true
                }

                112 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory3.com))
                    // Code 112 plays sound 18 for a chair and 23 otherwise, while the command sent
                    // is the same for both.
                    if (isChair) {
                        playSound(18)
                    } else {
                        playSound(23)
                    }
                    return true
                }

                else -> return false
            }
        }


        // This range reuses codes 108 to 112 from the check above but with threshold 30 instead of
        // 40 and no 113 argument, so the same code can land in either branch depending on which
        // call matches first.
        val limosMode = lisFromTo(been.list, 107, 112, 30)
        if (limosMode != null) {
            // The flag is set before the when, so it stays true even when an unlisted code makes
            // this step return false.
            isModeChange = true
            when (limosMode) {
                107 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FLAT.com))
                    playSound(6)
                    // Every mode here sends a chair command and a music command together; codes
                    // 110 and 111 switch to MUSIC, the rest to TOOFFIC.
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    return true
                }

                108 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ANTIGo.com))
                    playSound(8)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    return true
                }

                109 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory1Go.com))
                    playSound(7)
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    return true
                }

                110 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory2Go.com))
                    playSound(13)
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                    return true
                }

                111 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.ZGGo.com))
                    playSound(15)
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                    return true
                }

                112 -> {
                    sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory3Go.com))
                    // Code 112 plays sound 17 for a chair and 22 otherwise, while the device and
                    // music commands are the same for both.
                    if (isChair) {
                        playSound(17)
                    } else {
                        playSound(22)
                    }
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    return true
                }

                else -> return false
            }
        }

        // Music mode is only checked when no movement, memory or limos mode step returned earlier.
        val musicMode = lisFromTo(been.list, 139, 140, 40)
        if (musicMode != null) {
            isModeChange = true
            // The when has no else, so a code outside 139 and 140 falls through to the final false
            // with isModeChange already set.
            when (musicMode) {
                139 -> {
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                    return true
                }

                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(11)
                    return true
                }
            }
        }
        return false
    }


    /**
     * Same first-result-wins order as handleHj001, but each step picks a LimosCom or ChairCom
     * command from type; a type that is neither LIMOS nor HJ001 still plays the sound without
     * sending anything.
     */
    private fun handleLimos(been: JsonParserBeen, type: Int): Boolean {
        // A non-null result of listAsScore ends the search, whether it matched or not.
        val headUp = listAsScore(been.list, 101, 45, 105, 40)
        if (headUp != null) {
            if (headUp) {
                if (type == BleType.LIMOS.status) {
                    handleLongpress(BleRequest.LimosCom.HeadUp.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.HeadUp.com, type)
                }
                playSound(0)
            }
            return headUp
        }
        val headDown = listAsScore(been.list, 101, 45, 106, 40)
        if (headDown != null) {
            if (headDown) {
                if (type == BleType.LIMOS.status) {
                    handleLongpress(BleRequest.LimosCom.HeadDown.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.HeadDown.com, type)
                }
                playSound(1)
            }
            return headDown
        }
        val footUp = listAsScore(been.list, 102, 45, 105, 40)
        if (footUp != null) {
            if (footUp) {
                if (type == BleType.LIMOS.status) {
                    handleLongpress(BleRequest.LimosCom.FootUp.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.FootUp.com, type)
                }
                playSound(2)
            }
            return footUp
        }
        val footDown = listAsScore(been.list, 102, 45, 106, 40)
        if (footDown != null) {
            if (footDown) {
                if (type == BleType.LIMOS.status) {
                    handleLongpress(BleRequest.LimosCom.FootDown.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.FootDown.com, type)
                }
                playSound(3)
            }
            return footDown
        }
        val allUp = listAsScore(been.list, 103, 45, 105, 40)
        if (allUp != null) {
            if (allUp) {
                if (type == BleType.LIMOS.status) {
                    handleLongpress(BleRequest.LimosCom.AllUp.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.AllUp.com, type)
                }
                playSound(4)
            }
            return allUp
        }
        val allDown = listAsScore(been.list, 103, 45, 106, 40)
        if (allDown != null) {
            if (allDown) {
                if (type == BleType.LIMOS.status) {
                    handleLongpress(BleRequest.LimosCom.AllDown.com, type)
                } else if (type == BleType.HJ001.status) {
                    handleLongpress(BleRequest.ChairCom.AllDown.com, type)
                }
                playSound(5)
            }
            return allDown
        }
        // The memory check scores 110 at 50 and 109 at 30, unlike the movement checks that score
        // their first code at 45 and their second at 40.
        val memory = listAsScore(been.list, 110, 50, 109, 30)
        if (memory != null) {
            if (memory) {
                if (type == BleType.LIMOS.status) {
                    // Both branches send through sendLimosCom, even the HJ001 one that passes a
                    // ChairCom value.
                    sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.Memory.com))
                } else if (type == BleType.HJ001.status) {
                    sendMessage(BleRequest.sendLimosCom(BleRequest.ChairCom.Memory1.com))
                }
                playSound(9)
            }
            return memory
        }


        // Unlike the limos mode step in handleHj001, this one does not set isModeChange.
        val limosMode = limosMode(been)
        if (limosMode != null) {
            // Codes 108 and 109 play sounds 7 and 8 here, which are the reverse of the sounds used
            // for the matching codes in handleHj001.
            when (limosMode) {
                107 -> {
                    if (type == BleType.LIMOS.status) {
                        sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.LIE.com))
                    } else if (type == BleType.HJ001.status) {
                        sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.FLAT.com))
                    }
                    playSound(6)
                    return true
                }

                108 -> {
                    if (type == BleType.LIMOS.status) {
                        sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.Casual.com))
                    } else if (type == BleType.HJ001.status) {
                        sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.CasualGo.com))
                    }
                    playSound(7)
                    return true
                }

                109 -> {
                    if (type == BleType.LIMOS.status) {
                        sendMessage(BleRequest.sendLimosCom(BleRequest.LimosCom.MemoryGo.com))
                    } else if (type == BleType.HJ001.status) {
                        sendMessage(BleRequest.sendChairCom(BleRequest.ChairCom.Memory1Go.com))
                    }
                    playSound(8)
                    return true
                }

                else -> return false
            }
        }
        // isModeChange is set before matching, so it is true even if the code is neither 139 nor
        // 140 and the method ends with false.
        val musicMode = lisFromTo(been.list, 139, 140, 40)
        if (musicMode != null) {
            isModeChange = true
            when (musicMode) {
                139 -> {
                    handleMPEMusic(BleRequest.MpeCom.MUSIC.com)
                    return true
                }

                140 -> {
                    handleMPEMusic(BleRequest.MpeCom.TOOFFIC.com)
                    playSound(11)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the code in 107 to 109 that lisFromTo finds with threshold 30, or null when nothing
     * matches.
     */
    private fun limosMode(been: JsonParserBeen): Int? {
        val limosMode = lisFromTo(been.list, 107, 109, 30)
        if (limosMode != null) {
            return limosMode
        }
        return null
    }
}
