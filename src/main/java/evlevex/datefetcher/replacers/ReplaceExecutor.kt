/*
 * Runs a chain of Replacers in list order, feeding each one the output of the previous one. With
 * no replacers the line comes back unchanged.
 */
package evlevex.datefetcher.replacers

import ixmetec.chronicbrowser.summaryeventsfetcher.Replacer

class ReplaceExecutor() {
    /**
     * The list is public and mutable, so callers can append replacers after construction.
     */
    var replacers  = mutableListOf<Replacer>()

    constructor(defaultPreReplacers: List<Replacer>) : this() {
        replacers.addAll(defaultPreReplacers)
    }

    fun doReplace(line: String): String {
        var ret = line
        replacers.forEach { e -> run {
            ret = e.replace(ret)
        } }
        return ret
    }
}
