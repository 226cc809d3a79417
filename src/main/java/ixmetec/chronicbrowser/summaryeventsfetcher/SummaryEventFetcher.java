/*
 * Turns the year article of a language-specific wiki into a list of SummaryEvent objects.
 * getSummaryEventsForYear resolves the year's wiki id, fetches the filtered and any extra
 * sections, keeps those whose section text is one of the language's categories, and sends each
 * through the multi-line replacer and then the line parser. The parser splits the wiki text into
 * bullet lines and finds each line's date. It splits out "**" sub-events, which inherit the
 * parent's date, and drops lines that isEvent rejects as headings, bare links or bare dates. The
 * yearWikiId field is created in getSummaryEventsForYear, so that method must run before the
 * private parsing methods.
 */
package ixmetec.chronicbrowser.summaryeventsfetcher;

import evlevex.datefetcher.DateFetcher;
import evlevex.datefetcher.DateFetcherFactory;
import evlevex.datefetcher.SectionFilterFactory;
import evlevex.datefetcher.WikifetchRegexPatterns;
import evlevex.datefetcher.YearWikiId;
import evlevex.datefetcher.replacers.RegexReplacer;
import evlevex.datefetcher.replacers.ReplaceExecutor;
import evlevex.datefetcher.replacers.SummaryFetcherOverMultipleLinesReplacer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.jvm.functions.Function2;

import org.json.JSONException;

import ixmetec.chronicbrowser.database.SummaryEventsCategories;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.wikifetching.WikiContent;
import ixmetec.chronicbrowser.wikifetching.WikiFunctions;
import ixmetec.chronicbrowser.wikifetching.Wikisection;

public class SummaryEventFetcher {

    private YearWikiId yearWikiId;
    private DateFetcher dateFetcher;
    private LANGUAGE language;
    private SummaryFetcherOverMultipleLinesReplacer summaryFetcherOverMultipleLinesReplacer;
    /**
     * Decides for a section and the requested year whether the section is fetched; chosen per
     * language in the constructor.
     */
    private Function2<Wikisection, Integer, Boolean> sectionFilter;
    private WikiFunctions wikifunctions;
    private ReplaceExecutor preReplacer;

    /**
     * Creates the SummaryEventFetcher
     * @param language the language for  the summaries
     */
    public SummaryEventFetcher(LANGUAGE language) {
        // The date fetcher, the section filter and WikiFunctions are all picked from the same
        // language, so one instance serves exactly one wiki language.
        this.dateFetcher = DateFetcherFactory.getDateFetcher(language);
        this.language = language;
        this.summaryFetcherOverMultipleLinesReplacer = new SummaryFetcherOverMultipleLinesReplacer();
        this.sectionFilter = SectionFilterFactory.getFilter(language);
        this.wikifunctions = new WikiFunctions(language.name());
        this.preReplacer = new ReplaceExecutor();
    }

    /**
     * Gets the summary events for the given year
     * @param year Year to fetch the summary
     * @return List of Summary Events
     * @throws IOException IO Exception
     * @throws JSONException JSON Exception
     */
    public List<SummaryEvent> getSummaryEventsForYear(int year) throws IOException, JSONException {
        // Rebuilt on every call; getSummaryEvents later reads it through getYearRange, so that
        // path depends on this assignment having run.
        yearWikiId = new YearWikiId(language);

        // Year 0 and an unresolvable wiki id both give null, whereas an empty wiki id or a page
        // without sections gives an empty list, so callers must handle both results.
        if (year == 0)
        {
            return null;
        }

        String wikiid = yearWikiId.getCorrectWikiid(year);

        if(wikiid == null)
        {
            return null;
        }


        List<SummaryEvent> summaryEvents = new ArrayList<>();
        if (!wikiid.isEmpty()) {
            List<WikiContent> wikitexts = getSectionTextsFromWiki(year, wikiid);
            if (wikitexts.isEmpty()) {
                return summaryEvents;
            }
            Set<String> categories =new SummaryEventsCategories().getCategories(language.name().toLowerCase());
            // Exact set membership: a section whose text differs from a category even in case or
            // spacing is dropped.
            List<WikiContent> collect = wikitexts.stream().filter(stringStringPair ->
                    categories.contains(stringStringPair.getSectionText())).collect(Collectors.toList());

            for (WikiContent stringStringPair : collect) {
                summaryEvents.addAll(createSummaryEvents(year, stringStringPair, wikiid));
            }
        }
        return summaryEvents;
    }

    private List<SummaryEvent> createSummaryEvents(int year, WikiContent wikiContent, String wikiid) {
        String wikiText = wikiContent.getWikiText();
        String sectionText = wikiContent.getSectionText();
        // Runs over the whole section before line splitting, so entries that span several lines
        // are handled before getLines cuts the text.
        wikiText = summaryFetcherOverMultipleLinesReplacer.replace(wikiText);
        return getSummaryEvents(year, wikiid, wikiText, sectionText);
    }

    private List<SummaryEvent> getSummaryEvents(int year, String wikiid, String wikiText, String sectionText) {
        List<SummaryEvent> events = new ArrayList<>();


        List<String> lines = getLines(wikiText);
        // The first split piece is the text before the first bullet, typically the section
        // heading, and is never an event.
        lines.remove(0);




        for (String line : lines) {

            line= preReplacer.doReplace(line);

            if (line.trim().isEmpty()) {
                continue;
            }

            // Computed inside the loop, but the result depends only on the year, so it is the same
            // for every line.
            YearWikiTemplateConfig template = yearWikiId.getYearRange(year);

            // The date is searched in the raw line, before modifyLine strips the leading markers.
            DateFinderPattern dateFinderPattern = findDate(year, template,
                    line);

            line = modifyLine(line);

            // sub events share the date of their parent line
            if (line.contains("**")) {

                List<String> eventSubs = getEventsSameDate(line);
                // The first piece is the parent line, which only carries the shared date; the
                // remaining pieces become events.
                eventSubs.remove(0);

                for (String eventSub : eventSubs) {

                    if (isSubEvent(eventSub, dateFinderPattern.getDateAsString())) {
                        DateFinderPattern subDateFinderPattern
                                = findDate(year,
                                        template, eventSub);

                        boolean exactDate = subDateFinderPattern.isExactDate();
                        events.add(new SummaryEvent(dateFinderPattern.getHistoryDate(), dateFinderPattern.isExactDate(),
                                replacer(eventSub),
                                wikiid, sectionText));
                    }
                }

            } else if (isEvent(line, dateFinderPattern.getDateAsString())) {
                // A plain line becomes one event with its own date, or with the fallback year-only
                // date from findDate.
                events.add(new SummaryEvent(dateFinderPattern.getHistoryDate(), dateFinderPattern.isExactDate(),
                        replacer(line), wikiid,
                        sectionText));
            }
        }
        return events;
    }


    private String replacer(String s)
    {
        // Removes the literal escape texts backslash-u2013 and backslash-n-star-star, not the real
        // characters, then trims.
        return s.replace("\\u2013", "").replace("\\n**", "").trim();
    }

    private List<String> getEventsSameDate(String line) {
        // Example: "[[5 May]]\n**A\n**B" splits into "[[5 May]]", "A" and "B"; pieces keep a
        // leading "**" only when the split leaves one.
        return Arrays.stream(line.split("\\n\\*\\*")).map(this::correctStartLineSubEvent).collect(Collectors.toList());
    }

    private String correctStartLineSubEvent(String eventX) {
        if (eventX.startsWith("**")) {
            eventX = eventX.substring(2);
        }

        return correctStartLine(eventX).trim();
    }

    private String modifyLine(String line) {
        return correctStartLine(line).trim();
    }

    // strips leading markers such as "?", "*" and ":" from a line
    private String correctStartLine(String line) {
        // The checks run once each, in order, so a line loses at most one "*" and one ":".
        // Example: "*:Text" becomes ":Text" and then "Text", while "**x" only becomes "*x".
        if (line.startsWith(" ? ")) {
            line = line.substring(3);

        }
        if (line.startsWith("? ")) {
            line = line.substring(2);
        }
        if (line.startsWith(" ?")) {
            line = line.substring(2);
        }
        if (line.startsWith("? ")) {
            line = line.substring(2);
        }
        if (line.startsWith("?")) {
            line = line.substring(1);
        }
        if (line.startsWith("*")) {
            line = line.substring(1);
        }

        if (line.startsWith(":")) {
            line = line.substring(1);
        }
        return line;
    }

    private boolean isSubEvent(String eventX, String date) {
        // A sub-item ending in ":" introduces a further list rather than describing an event.
        if (eventX.trim().endsWith(":")) {
            return false;
        }

        String removed = eventX.replace("**", "");
        // A sub-item that is nothing but wiki links, such as "[[Paris]]", carries no event text.
        if (new RegexReplacer("\\[\\[.*?\\]\\]", "").replace(removed).trim().isEmpty()) {
            return false;
        }

        return isEvent(eventX, date);
    }

    private boolean isEvent(String preremove, String date) {
        if (preremove.startsWith("===")) {
            return false;
        }


        if (preremove.isEmpty()) {
            return false;
        }

        // With the fallback empty date string, replace changes nothing, so this only rejects blank
        // text.
        if (preremove.replace(date, "").trim().isEmpty()) {
            return false;
        }

        String formatStrings = "\\[\\[.*?\\]\\]";
        // Every later check works on the text with links removed. Example: "[[Paris]] (France)"
        // leaves "(France)", which the parenthesis rule below then rejects.
        String removed = preremove.replaceAll(formatStrings, "");
        removed = removed.replace(".", "").
                replace("*", "").trim();

        if (removed.isEmpty()) {
            return false;
        }

        if (removed.trim().endsWith(":")) {
            return false;
        }

        if (removed.trim().startsWith(";")) {
            return false;
        }

        // Rejects text that is only a leading self-closing tag such as a reference marker.
        if (new RegexReplacer("^<((?!\\<).)*\\/>", "").replace(removed).trim().isEmpty()) {
            return false;
        }

        if (new RegexReplacer("^\\(.*?\\)", "").replace(removed).trim().isEmpty()) {
            return false;
        }

        // Rejects text made only of a leading bold span in triple quotes.
        if (new RegexReplacer("^\\'\\'\\'(?:.*?)\\'\\'\\'", "").replace(removed).trim().isEmpty()) {
            return false;
        }


        if (language == LANGUAGE.DE && removed.trim().contains("Siehe auch")) {
            return false;
        }


        // Removes a Russian-specific year expression built on WikifetchRegexPatterns.YEAR, first
        // in its linked form and then unlinked, and rejects the line if nothing else remains.
        if (language == LANGUAGE.RU) {
            String removeAdditionalDate =
                    new RegexReplacer(
                            "\\[\\[" + WikifetchRegexPatterns.YEAR
                                    + " ??? ?? ?. ?."
                                    + "\\]\\]",
                            "").replace(removed);

            removed = new RegexReplacer(WikifetchRegexPatterns.YEAR
                    + " ??? ?? ?. ?.", "").replace(removeAdditionalDate);
            if (removed.trim().isEmpty()) {
                return false;
            }
        }


        return true;
    }


    private DateFinderPattern findDate(int targetYear, YearWikiTemplateConfig template, String line) {
        DateFinderPattern date = dateFetcher.findDate(targetYear, template, line);

        if (date != null) {
            return date;
        }

        // Fallback when the fetcher finds no date: day and month 0 of the target year, empty date
        // text and not exact, so the event is still kept under the year.
        return new DateFinderPattern(new HistoryDate(targetYear, 0, 0), "", false, "");
    }



    private List<String> getLines(String wikiText) {
       // Splits at a newline followed by "*" and whitespace, unless a "#" comes next, or at a
       // blank line. Example: "==E==\n* A\n* B" gives "==E==", "A" and "B". "\n**" does not match
       // because a star follows the first star, so sub-items stay inside their parent line.
       return new ArrayList<>(Arrays.asList(wikiText.split("\\n\\*\\s(?!#)|\\n\\n" )))
                .stream().map(line -> line.startsWith("*") ? line.substring(1) : line).collect(Collectors.toList())
                .stream().map(line -> line.trim()).collect(Collectors.toList());
    }

    private List<WikiContent> getSectionTextsFromWiki(int year, String wikiid) throws IOException, JSONException {
        List<Wikisection> wikisections = getWikiSections(wikiid, sectionFilter, year);
        // The extra sections are appended after the filtered ones, so their events come last.
        wikisections.addAll(getAdditionalWikiSektions(wikiid));
        return getSectionsTexts(wikisections, wikiid);
    }


    private List<WikiContent> getSectionsTexts(List<Wikisection> wikisections, String wikiid) throws IOException, JSONException {


        List<WikiContent> wikitexts = new ArrayList<>();


        for (Wikisection wikisection : wikisections) {

            // One wiki request per section; an IOException or JSONException from any section
            // aborts the whole year.
            String sectionWikiText = wikifunctions.getSectionWikiText(wikiid, wikisection.getSectionNumber());
            wikitexts.add(new WikiContent(sectionWikiText, new WikiSection(wikiid,
                    sectionWikiText, "", wikisection.getTitle(),
                    wikisection.getLevel(), wikisection.getSectionNumber())));
        }

        return wikitexts;
    }

    private Collection<? extends Wikisection> getAdditionalWikiSektions(String wikiid) {
        // Only for Italian: two sections titled "Nati" and "Morti", both pointing at section
        // number 0, are added beside the filtered ones.
        if ("it".equals(language.name().toLowerCase()))
        {
            Wikisection nati = new Wikisection();
            nati.setSectionNumber(0);
            nati.setTitle("Nati");
            Wikisection morti = new Wikisection();
            morti.setSectionNumber(0);
            morti.setTitle("Morti");
            return Arrays.asList(nati, morti);
        }
        return Collections.emptyList();
    }



    private List<Wikisection> getWikiSections(String wikiid, Function2<Wikisection, Integer, Boolean> filter,
                                              Integer year) {
        // Each section from the page is kept only if the language filter accepts it for this year.
        return wikifunctions.getSections(wikiid).stream().filter(sectionName -> filter.invoke(sectionName, year))
                .collect(Collectors.toList());
    }
}
