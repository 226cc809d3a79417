/*
 * Collects the full text of every non-overlapping match of the pattern in a line, left to right.
 * It returns an empty list when nothing matches.
 */
package evlevex.datefetcher.replacers

import java.util.regex.Pattern

class RegexFinder(val pattern: String) {

    fun find(line: String): List<String> {
        return replaceOnce(line)
    }

    private fun replaceOnce(line: String): List<String> {
        // The pattern is compiled again on each call.
        val matcher = Pattern.compile(pattern).matcher(line)
        val replacedResults = ArrayList<String>()
        while (matcher.find()) {
            val regexMatches = matcher.group(0)
            replacedResults.add(regexMatches)
        }
        return replacedResults
    }
}
