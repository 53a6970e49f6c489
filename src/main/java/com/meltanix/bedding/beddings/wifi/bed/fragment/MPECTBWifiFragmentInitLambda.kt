/*
 * Handles one hex command code. Its first byte is always sent to the device as a mode command, and
 * then music playback is adjusted. "0A", "0F" and "08" start a track. "0C" pauses and shows the
 * bell dialog. "02" pauses and queues an inflation command. Any other code only pauses the music.
 */
package com.meltanix.bedding.beddings.wifi.bed.fragment

import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.utils.HexUtils

public class MPECTBWifiFragmentInitLambda constructor(private val fragment: MPECTBWifiFragment): (String)->Unit {
    override fun invoke(it: String) {
        // Runs before the `when` for every code; only the first byte is used, so "0A" sends 0x0A.
        fragment.ctbActivity.sendMessage(BleRequest.sendMMode(HexUtils.toByteArray(it)[0], 0))
        when(it){
            //音乐
            "0A"->{
                fragment.ctbActivity.mMusicBinder?.playMusic("1")
                return
            }
            "0C"->{
                fragment.ctbActivity.mMusicBinder?.pauseMusic()
                // The bell dialog is shown only if it exists and is not already on screen, so
                // repeated codes don't stack it.
                if (fragment.belldialog != null && !fragment.belldialog!!.isShowing) {
                    fragment.belldialog?.show()
                }
                return
            }
            "0F"->{
                fragment.ctbActivity.mMusicBinder?.playMusic("2")
                return
            }
            "08"->{
                fragment.ctbActivity.mMusicBinder?.playMusic("2")
                return
            }
            "02"->{
                // The inflation command goes out 200 ms later on the UI thread, after the mode
                // command, while the music pause happens right away.
                runOnUiThreadDelayed(200) { fragment.ctbActivity.sendMessage(BleRequest.sendMInflation(5,5)) }
                fragment.ctbActivity.mMusicBinder?.pauseMusic()
                return
            }
        }
        // Reached only by codes with no branch above, since every branch returns.
        fragment.ctbActivity.mMusicBinder?.pauseMusic()
    }

}
