/*
 * A Replacer that rewrites each match using a template in which "$1", "$2"… stand for capture
 * groups. The whole pass runs repeat times, so structures uncovered by one pass can be rewritten
 * by the next.
 */
package evlevex.datefetcher.replacers

import java.util.regex.Pattern

import ixmetec.chronicbrowser.summaryeventsfetcher.Replacer

class
RegexReplacer @JvmOverloads constructor(var pattern: String, var replaceStringFormat: String, val repeat: Int = 1) : Replacer {

    override fun replace(line: String): String {
        if (repeat == 1) {
            return replaceOnce(line)
        } else {
            var replaced = line
            // A repeat of zero or less returns the line unchanged.
            for (i in 0 until repeat) {
                replaced = replaceOnce(replaced);
            }
            return replaced
        }
    }


    private fun replaceOnce(line: String): String {
        val matcher = Pattern.compile(pattern).matcher(line)
        var replacedLine = line
        while (matcher.find()) {
            val regexMatches = matcher.group(0)
            var replacedText = replaceStringFormat;
            for (i in 0..matcher.groupCount()) {
                // Group 0 is skipped. A group that did not participate leaves its placeholder in
                // the text.
                if ((i > 0) && (matcher.group(i)) != null) {
                    val replaceParameter = matcher.group(i)
                    replacedText = replaceParameter(replacedText ,i, replaceParameter);
                }
            }
            // The matcher scans the original line, but String.replace rewrites every occurrence of
            // the matched text in the accumulated result, not only at the match position.
            replacedLine = replacedLine.replace(regexMatches, replacedText)
        }
        return replacedLine
    }

    fun replaceParameter(replaceStringFormat: String, i: Int, toReplace:String): String {
        // This is a literal replacement, not a regex one.
        val toSearch = "$$i";
        return replaceStringFormat.replace(toSearch,toReplace);
    }
}
