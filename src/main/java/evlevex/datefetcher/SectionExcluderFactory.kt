/*
 * Maps each LANGUAGE to a predicate that returns true for section titles to ignore, mostly by
 * substring match against a fixed per-language word list; ALL ignores nothing.
 */
package evlevex.datefetcher

import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE

object SectionExcluderFactory {

    /**
     * Shared predicate that excludes no title.
     */
    val falseAnyway = {_: String-> false}

    @JvmStatic
    fun getExcluder(language: LANGUAGE):(String) -> Boolean{
        return when(language){
            LANGUAGE.DE->{ s:String -> getDEExcluder(s) }
            LANGUAGE.EN->{ s:String -> getENExcluder(s) }
            LANGUAGE.FR->{ s:String -> getFRExcluder(s) }
            LANGUAGE.RU->{s:String -> getRUExcluder(s) }
            LANGUAGE.IT->{s:String -> getITExcluder(s) }
            // Spanish matches one word exactly and the other as a substring.
            LANGUAGE.ES->{s:String -> s == "Contexto" || s.contains("externos")}
            LANGUAGE.ALL->falseAnyway
        }
    }



    /**
     * true, when title should be ignored
     */
    internal fun getRUExcluder(title:String):Boolean{
        val list = listOf("??????????")
        return list.any{title.contains(it)}
    }

    internal fun getITExcluder(title:String):Boolean{
        // Exact title match, unlike the substring check below.
        if(listOf("Morti", "Nati").contains(title))
            return true                         //remove all events described with "Nati" and "Morti"
        val list = listOf("Calendario")
        return list.any{title.contains(it)}
    }

    /**
     * Substring match, so any title containing "See also" is excluded.
     */
    internal fun getENExcluder(title:String):Boolean{
        val list = listOf("Bibliography", "Decades and years", "See also", "Centuries")
        return list.any{title.contains(it)}
    }

    internal fun getDEExcluder(title:String):Boolean{
        val list = listOf("Weblinks", "Siehe auch")
        // Both title and entries are lowercased, so this match is case-insensitive, unlike the
        // other languages.
        return list.any{title.lowercase().contains(it.lowercase())}
    }

    internal fun getFRExcluder(title:String):Boolean{
        val list = listOf("utres calendriers", "Voir aussi", "Références", "Lien externe", "Liens", "Notes et références")
        return list.any{title.contains(it)}
    }


}
