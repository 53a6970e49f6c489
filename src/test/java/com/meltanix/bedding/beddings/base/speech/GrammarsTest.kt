/*
 * Builds the app's BNF grammar files with a SpeechRecognizer, feeds it spoken words through
 * StandInEar and reads the result with JsonParser.parseGrammarResult, as the speech handlers do.
 * One test collects the sp_*.bnf names quoted in SpeechBaseService.kt and builds each. Others
 * check the ids and scores of phrases, the low scores or null for words a grammar lacks, and how
 * the parser reads a raw result.
 */
package com.meltanix.bedding.beddings.base.speech

import android.os.Bundle
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.StandInEar
import com.meltanix.pbase.extend.utils.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The grammars SpeechBaseService builds (src/main/assets/sp_*.bnf), as the engine matches words against them, and the app's reading of its result. */
@RunWith(RobolectricTestRunner::class)
class GrammarsTest {
    private val asr = SpeechRecognizer.createRecognizer(RuntimeEnvironment.getApplication(), null)

    /**
     * A missing file passes null text; since callers assert SUCCESS, an absent or unbuildable
     * grammar fails the test.
     */
    private fun build(grammar: String) = asr.buildGrammar("bnf", File("src/main/assets/$grammar").takeIf { it.exists() }?.readText(), null)

    /** The ids and scores the app reads from what the engine gives for the words, or null for its "no match". */
    private fun heard(grammar: String, words: String): List<Pair<Int, Int>>? {
        assertEquals(ErrorCode.SUCCESS, build(grammar))
        // The grammar is chosen by setting LOCAL_GRAMMAR to "call" after the build and before
        // listening.
        asr.setParameter(SpeechConstant.LOCAL_GRAMMAR, "call")
        var result: String? = null
        asr.startListening(object : RecognizerListener {
            override fun onVolumeChanged(volume: Int, data: ByteArray) {}
            override fun onBeginOfSpeech() {}
            override fun onEndOfSpeech() {}
            override fun onResult(r: RecognizerResult, isLast: Boolean) { result = r.resultString }
            override fun onError(error: SpeechError) {}
            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}
        })
        // result is read as soon as hear returns, so only an onResult delivered by then counts; no
        // onResult leaves it null.
        StandInEar.hear(words)
        // Null stays null; otherwise each word's id and score, in word order.
        return result?.let { r -> JsonParser.parseGrammarResult(r, "local")!!.list.map { it.id to it.score } }
    }

    /**
     * Every word must score at least 60, or the assertion fails.
     */
    private fun ids(grammar: String, words: String) = heard(grammar, words)!!.onEach { assertTrue(it.second >= 60) }.map { it.first }

    @Test
    fun eachGrammarTheServiceNamesBuilds() {
        // Picks each quoted sp_*.bnf name from the service's source; toSet drops names it mentions
        // more than once, leaving the 19 asserted.
        val names = Regex("\"(sp_\\w+\\.bnf)\"").findAll(File("src/main/java/com/meltanix/bedding/beddings/base/speech/SpeechBaseService.kt").readText())
            .map { it.groupValues[1] }.toSet()
        assertEquals(19, names.size)
        names.forEach { assertEquals(it, ErrorCode.SUCCESS, build(it)) }
    }

    @Test
    fun wordsComeBackWithTheIdsTheHandlersMatch() {
        // The chair grammar gives 101 and 105 for head and rise, the pair BaseSpeechActivityTest
        // turns into a head-lift frame.
        assertEquals(listOf(101, 105), ids("sp_chair.bnf", "头部 升起"))
        assertEquals(listOf(109, 113), ids("sp_chair.bnf", "零重力保存"))
        assertEquals(listOf(110, 109), ids("sp_smartbed.bnf", "保存记忆"))
        assertEquals(listOf(111, 113, 50), ids("sp_smartbed.bnf", "左边硬度五十"))
        assertEquals(listOf(116, 101, 3), ids("sp_mpebed.bnf", "右边头部三档"))
        assertEquals(listOf(124, 122), ids("sp_mpectb.bnf", "打开按摩")) // the side left out
        assertEquals(listOf(115, 119, 118), ids("sp_mpectb.bnf", "左边腰托调高"))
        assertEquals(listOf(133), ids("sp_mpectb.bnf", "关闭加热")) // not "关闭" and more
        assertEquals(listOf(101, 20), ids("sp_mpewifibed.bnf", "头部二十档")) // not 2 then 10
    }

    @Test
    fun wordsTheGrammarDoesNotHoldComeBackUnsureOrNotAtAll() {
        val unsure = heard("sp_chair.bnf", "打开电视")!!
        assertTrue(unsure.isNotEmpty() && unsure.all { it.second < 15 }) // below every handler's threshold
        assertNull(heard("sp_chair.bnf", "你好"))
    }

    @Test
    fun theResultIsReadWordByWord() {
        // A word without its own sc takes the sentence's 70, and only each word's first candidate
        // counts, so 105 at 40 is kept and 106 dropped. The slot word "把" joins the name but gives
        // no list entry.
        val been = JsonParser.parseGrammarResult("""{"sc":70,"ws":[{"slot":"<x>","cw":[{"w":"把","sc":0}]},""" +
            """{"cw":[{"w":"头部","id":101}]},{"cw":[{"w":"升起","id":105,"sc":40},{"w":"降下","id":106,"sc":30}]}]}""", "local")!!
        assertEquals("把头部升起", been.name)
        assertEquals(listOf(101 to 70, 105 to 40), been.list.map { it.id to it.score })
        // A result with no ws, and text that is not JSON, both give null.
        assertNull(JsonParser.parseGrammarResult("""{"sc":70}""", "local"))
        assertNull(JsonParser.parseGrammarResult("无匹配结果", "local"))
    }
}
