package com.meltanix.pbase.extend.utils

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the speech engine's JSON result into a [JsonParserBeen].
 */
object JsonParser {

    /**
     * A grammar result holds the sentence score "sc" and the words "ws", each with its candidates
     * "cw" (best first), a candidate giving the word "w", its grammar id "id" and its score "sc".
     * Per word the best candidate is taken; a word without an id (a filler the grammar gives none)
     * adds to the text only, and a word without a score takes the sentence's. The layout is the
     * same whichever engine ([engineType], local or cloud) gave it. Returns null for anything that
     * is not such a result.
     */
    fun parseGrammarResult(json: String, engineType: String): JsonParserBeen? {
        return try {
            val result = JSONObject(json)
            val words = result.optJSONArray("ws") ?: return null
            // A missing sentence score reads as 0, and that 0 also stands in for words without
            // their own score.
            val score = result.optInt("sc")
            val name = StringBuilder()
            val list = ArrayList<ScoreBeen>()
            for (i in 0 until words.length()) {
                // A word with no candidates adds neither text nor id.
                val best = words.optJSONObject(i)?.optJSONArray("cw")?.optJSONObject(0) ?: continue
                name.append(best.optString("w"))
                // getInt throws on a non-numeric id, and the catch then turns the whole result
                // into null.
                if (best.has("id")) list.add(ScoreBeen(best.getInt("id"), best.optInt("sc", score)))
            }
            JsonParserBeen(name.toString(), score, list)
        } catch (e: JSONException) {
            null
        }
    }
}
