/*
 * Runs a 120-byte Wi-Fi setting through SocketManager.requestServer against Band, a SocketManager
 * whose sendFrameList plays the far end. Band encodes and decodes each frame again and keeps it.
 * It then feeds a reply with the same message type and serial number back through handleData in
 * 20-byte pieces, all before sendFrameList returns. The test checks the status in requestServer's
 * result, and that exactly one frame went out with type 928 and its content unchanged.
 */
package com.pelrerex.sdk.manager.socket

import com.pelrerex.sdk.interfs.IResultCallback
import com.pelrerex.sdk.manager.CallbackData
import com.pelrerex.sdk.manager.DeviceType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WifiSettingFrameTest {

    /** The band at the far end: decodes each frame sent and answers status 0 in 20-byte BLE pieces. */
    private class Band : SocketManager() {
        val got = mutableListOf<SocketFrame>()
        override fun isConnected() = true
        override fun sendFrameList(list: List<SocketFrame>) {
            for (frame in list) {
                // got holds what byte2Frame reads back from the encoded bytes, not the object
                // passed in, so the assertions cover encoding and decoding both.
                val sent = SocketFrame.byte2Frame(SocketFrame.frame2Byte(frame))
                got += sent
                // The reply reuses sent.msgType and sent.serailNo so it names this request;
                // createFrames returns a list and only its first frame is used.
                val reply = SocketFrame.createFrames(byteArrayOf(0, 0), 3, 0, sent.msgType, sent.serailNo, "")[0]
                // A reply longer than 20 bytes reaches handleData over several calls, so the
                // pieces must be joined before the reply can be read.
                SocketFrame.frame2Byte(reply).toList().chunked(20).forEach { handleData(it.toByteArray()) }
            }
        }
        override fun getHeartbeatData(): ByteArray? = null
        override fun deviceOper(a: Byte, b: Byte, c: ByteArray?, d: Int): CallbackData<*>? = null
        override fun deviceOper(a: Byte, b: Byte, c: ByteArray?, d: Int, e: IResultCallback<*>?) {}
        override fun connectDevice(a: String?, b: DeviceType?, c: Int) {}
        override fun getDeviceVersion(a: Int) {}
        override fun getDeviceInfo(a: Int) {}
    }

    @Test
    fun wifiSettingGoesOutUnderItsMessageTypeAndTheCheckedReplyIsMatchedToIt() {
        // WiFiConfigHelper.setWifi's layout for the M800: SSID at 0, password flag at 33, password at 34
        val content = ByteArray(120)
        "home".toByteArray().copyInto(content, 0)
        content[33] = 1
        "secret".toByteArray().copyInto(content, 34)
        val band = Band()

        // got.single() below shows that the 120-byte content went out as one frame.
        val result = band.requestServer(content, 928.toShort(), 0.toShort())

        assertEquals(0.toShort(), result.status)
        assertEquals(928.toShort(), band.got.single().msgType)
        assertArrayEquals(content, band.got.single().msgContent)
    }
}
