/*
 * Strips "{{...}}" templates from a line, except those whose name begins with "date" or
 * "formatnum". Templates beginning "{{souverain2", "{{souverain" or "{{1er" are first turned into
 * "[[...]]" links, so the pattern no longer matches them and their text survives. Removal runs
 * three passes, each deleting only innermost templates, so up to three nesting levels are
 * stripped.
 */
package evlevex.datefetcher.replacers

import ixmetec.chronicbrowser.summaryeventsfetcher.Replacer

class WikiSchleifenReplacer : Replacer{
    private val replaceWithBrackets = listOf("souverain2", "souverain", "1er");
    var exceptionsNotReplace = listOf("date", "formatnum");

    /**
     * The body may contain no brace, so only innermost templates match. (?s) lets the body span
     * line breaks.
     */
    var regex = "\\{\\{(?!(?:" + exceptionsNotReplace.joinToString("|") + "))((?!(\\}|\\{))(?s).)*\\}\\}"
    var regexFinder = RegexFinder(regex)
    var regexReplacer = RegexReplacer(regex,"",3)

    override fun replace(line: String): String {
        var currentLine = line;
        // Matches are taken from the incoming line, before any conversion.
        val foundStrings = regexFinder.find(line)
            for (foundString in foundStrings) {
                val startsWithList = ArrayList<String>();
                for (replaceWithBracket in replaceWithBrackets) {
                    startsWithList.add("{{" + replaceWithBracket);
                }
                for (start in startsWithList) {
                    // "{{souverain2…" also starts with "{{souverain", but the second replacement
                    // finds nothing because the text has already been converted.
                    if (foundString.startsWith(start)) {
                        currentLine = currentLine.replace(foundString, replaceSchleifen(foundString))
                    }
                }
            }
        val replaced = regexReplacer.replace(currentLine);
        val lastReplacement = regexFinder.find(line);
        return replaced
    }

    private fun replaceSchleifen(foundString1: String): String {
        // Only the braces change, e.g. "{{1er}}" becomes "[[1er]]".
        var foundString = foundString1 .replace("{{", "[[")
        foundString = foundString .replace("}}", "]]")
        return foundString
    }
}
