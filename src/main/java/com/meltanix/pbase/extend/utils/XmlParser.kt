package com.meltanix.pbase.extend.utils

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * Readable text from a speech recogniser's XML result.
 */
object XmlParser {
    /**
     * One line per element that holds text, "name：text", indented two spaces per level below the
     * root; e.g. `<nlp><rawtext>打开灯</rawtext><result><focus>灯</focus></result></nlp>` gives
     * "rawtext：打开灯\nfocus：灯" with focus indented. A result that is not XML comes back as
     * it is.
     */
    fun parseNluResult(xml: String?): String {
        if (xml.isNullOrBlank()) return ""
        val lines = StringBuilder()
        try {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            val names = ArrayList<String>()
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    // names holds the open tags, innermost last, and text is labelled with the
                    // last one.
                    XmlPullParser.START_TAG -> names.add(parser.name)
                    XmlPullParser.END_TAG -> names.removeAt(names.size - 1)
                    XmlPullParser.TEXT -> {
                        val text = parser.text.trim()
                        // Whitespace between tags trims to empty and is skipped.
                        if (text.isNotEmpty() && names.isNotEmpty()) {
                            if (lines.isNotEmpty()) lines.append('\n')
                            // Depth 2 (a child of the root) gets no indent and depth 3 gets two
                            // spaces. Text directly under the root is also unindented.
                            lines.append("  ".repeat(maxOf(0, names.size - 2)))
                                .append(names.last()).append('：').append(text)
                        }
                    }
                }
                event = parser.next()
            }
        } catch (e: Exception) {
            // Malformed input throws part way through, and any lines built so far are dropped in
            // favour of the raw text.
            return xml
        }
        return lines.toString()
    }
}
