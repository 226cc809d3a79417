package ixmetec.chronicbrowser.summaryeventsfetcher

/**
 * Settings for year based wiki templates; the replacer is optional.
 */
class YearWikiTemplateConfig(
    var pattern: String,
    var modulo: Int,
    var fromYear: Int,
    var toYear: Int,
    val replacer:  ((Int,String) -> String)? = null,
    val yearConverter: (pattern: String, year: Int, modulo: Int) -> String,
) {
}
