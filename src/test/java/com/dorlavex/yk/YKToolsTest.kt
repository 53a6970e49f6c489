/*
 * Round-trips text through YKTools.encode and decode for two type codes: 5 carries JSON text, 6
 * carries a hex string. Input that either codec rejects gives an empty string.
 */
package com.dorlavex.yk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YKToolsTest {

    @Test
    fun payloadsRoundTripOnOneLineWithoutBracesAndBadCodesDecodeToNothing() {
        val tools = YKTools()
        val json = """{"mac":"AABBCCDDEEFF","ip":"10.0.0.2","signal":"-40","voice_num":"12","name":"卧室"}"""
        val text = tools.encode(5, json.repeat(3))
        assertFalse(text.contains("{") || text.contains("\n"))
        assertEquals(json.repeat(3), tools.decode(5, text))

        val code = "0066EC1D70801408910202D0AE"
        assertEquals(code, tools.decode(6, tools.encode(6, code)))
        // The 26 hex digits decode from Base64 to 13 bytes, two digits per byte.
        assertEquals(code.length / 2, android.util.Base64.decode(tools.encode(6, code), 0).size)

        // An odd number of hex digits cannot be packed into bytes, so nothing is encoded.
        assertEquals("", tools.encode(6, "ABC"))
        assertEquals("", tools.decode(5, "abcde")) // no whole Base64 quantum
    }
}
