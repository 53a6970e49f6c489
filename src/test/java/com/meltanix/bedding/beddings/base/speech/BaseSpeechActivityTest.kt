/*
 * Checks that a phrase result given to SpeechDataManager reaches the connected bed as its command
 * frame. A minimal BaseSpeechActivity subclass gets a real MainBleService binder. The frame is
 * read from MainBleService.sendString as spaced hex. tearDown clears that field and the BLE data.
 */
package com.meltanix.bedding.beddings.base.speech

import android.os.Looper
import android.view.View
import com.meltanix.bedding.R
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.utils.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseSpeechActivityTest {
    /**
     * Gives the base class what it needs to be created: the dialog_tip layout, the decor view as
     * root, no presenter and no BLE setup.
     */
    class VoiceBed : BaseSpeechActivity<Any>() {
        override fun getLayoutId() = R.layout.dialog_tip
        override fun getRootView(): View = window.decorView
        override fun createPresenter(): Any? = null
        override fun bleInit(mBinder: MainBleService.BleBinder?) {}
    }

    @After
    fun tearDown() {
        BleDataManager.getInstance().clearData()
        MainBleService.sendString = ""
    }

    /**
     * sendString is cleared first so only this phrase's frame is read. Idling lets the posted
     * handling run before the field is read and trimmed.
     */
    private fun sentFor(result: String): String {
        MainBleService.sendString = ""
        SpeechDataManager.getInstance().setSpeechChangedMessage(JsonParser.parseGrammarResult(result, "local")!!)
        shadowOf(Looper.getMainLooper()).idle()
        return MainBleService.sendString.trim()
    }

    /**
     * Upper-case hex bytes joined by spaces, the form sendString is compared in.
     */
    private fun hex(frame: ByteArray) = frame.joinToString(" ") { String.format("%02X", it) }

    /** Engine result: sentence score, then per word its best candidate with grammar id and score. */
    private fun heard(vararg words: Pair<Int, Int>) = """{"sc":60,"ws":[${
        words.joinToString(",") { (id, sc) -> """{"cw":[{"w":"w$id","id":$id,"sc":$sc}]}""" }}]}"""

    @Test
    fun aRecognisedPhraseReachesTheConnectedBedAsItsCommandFrame() {
        // Marks an MPECTB bed as connected at that address, so the recognised phrases are turned
        // into its frames.
        BleDataManager.getInstance().initData("00:11:22:33:44:55", BleType.MPECTB.status, 0)
        val activity = Robolectric.buildActivity(VoiceBed::class.java).create().get()
        activity.mBinder = Robolectric.setupService(MainBleService::class.java).BleBinder()

        // "head" 101 with "up" 105: the head end rises one step
        assertEquals(hex(BleRequest.sendMLiftLittle(1, 0, 0, 0)), sentFor(heard(101 to 70, 105 to 50)))
        // "head" heard too weakly: the phrase is refused and nothing is sent
        assertEquals("", sentFor(heard(101 to 50, 105 to 50)))
        // number 7 with "head" 101: the head goes to angle 14
        assertEquals(hex(BleRequest.sendMLift(14, null, null, null)), sentFor(heard(7 to 40, 101 to 60)))
    }
}
