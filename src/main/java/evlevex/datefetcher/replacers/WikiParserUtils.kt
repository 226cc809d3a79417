/*
 * Helpers for escaping regex metacharacters and for extracting balanced spans such as "{{...}}"
 * from wiki text. getStringWithTags finds every start and end tag and orders them by position. It
 * pairs each end with the most recent unclosed start through a stack, so nested spans are each
 * returned, ordered by their start position.
 */
package evlevex.datefetcher.replacers

class WikiParserUtils {
    companion object {
        var REGEX_CHARACTERS = ".,+,*,?,^,$,(,),[,],{,},|".split(",").toList()

        fun escapeRegexChars(value: String): String {
            var retValue = value;
            for (regexChar in REGEX_CHARACTERS) {
                // Each listed metacharacter gets a backslash, e.g. "{{" becomes "\{\{".
                retValue = retValue.replace(regexChar, """\$regexChar""")
            }
            return retValue
        }


        fun getStringWithTags(text: String, tagStart: String, tagEnd: String): List<String> {
            val regExTagStart = Regex(escapeRegexChars(tagStart))
            val regExTagEnd = Regex(escapeRegexChars(tagEnd))

            val allTagsInPage =
                (regExTagStart.findAll(text) + regExTagEnd.findAll(text)).sortedBy { s -> s.range.first }

            var depth = 0;
            var depthTagStartMap : MutableList<Int> = arrayListOf()

            val allTagsMapping = ArrayList<StartEndIndex>()

            for (currentTag in allTagsInPage) {
                if (currentTag.value == tagStart) {
                    allTagsMapping.add(StartEndIndex(currentTag.range.first, 0))
                    // depth only ever increments on starts, so it always equals the index of the
                    // entry just added. The stack therefore stores that entry's index.
                    depthTagStartMap.add(depth)
                    depth++
                } else if (currentTag.value == tagEnd && depthTagStartMap.isNotEmpty()) {
                    val startPosition = depthTagStartMap.last()
                    depthTagStartMap.removeAt(depthTagStartMap.size - 1)
                    // range.last is the final character of the end tag, so the span includes it.
                    // For example, "a{{b}}" gives start 1, end 5 and the result "{{b}}".
                    if (currentTag.range.last > allTagsMapping[startPosition].start){
                        allTagsMapping[startPosition].end = currentTag.range.last
                    } else{
                        allTagsMapping[startPosition].end = allTagsMapping[startPosition].start;
                    }
                }
            }
            val listOfTexts = ArrayList<String>()
            for (index in allTagsMapping) {
                // Starts that were never closed keep end 0 and are dropped.
                if (index.start < index.end) {
                    listOfTexts.add(text.substring(index.start, index.end+1))
                }
            }
            return listOfTexts
        }
    }

    class StartEndIndex(var start: Int, var end: Int) {
    }

}
