/*
 * Checks WikiTextLoader against the sample content started in the activity and the WikiStandIn
 * wiki, reading the results through the WikiText it loads. Each test builds a new loader with the
 * text viewer's options and loads a WikiText. The first load fills in the section list and the
 * introduction; loading again with a selected section index fills in that section. The wiki is
 * started after the activity and stopped after each test.
 */
package ixmetec.chronicbrowser.textviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.WikipediaEntity;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.wikifetching.WikiStandIn;

/**
 * The text rules under the quick text, the text viewer and the chronology: wikitext from the wiki,
 * split into sections and turned into HTML a section at a time; an article that is missing; the
 * year summaries and the demo's text.
 */
@RunWith(RobolectricTestRunner.class)
public class WikiTextLoaderTest {

    /**
     * The activity whose resources the loader is given; it is set anew before each test.
     */
    private MainActivity activity;

    @Before
    public void startOnTheSampleContent() throws Exception {
        // The sample content is started before the wiki, and load() reads the app's properties,
        // database functions and resources from this start.
        activity = SampleContent.startMainActivity().get();
        WikiStandIn.start();
    }

    @After
    public void stopWiki() {
        WikiStandIn.stop();
    }

    /**
     * Builds a new loader on each call, so nothing carries over between loads except what the
     * passed WikiText holds; the first test relies on this by passing the loaded article back in
     * with another selected section.
     */
    private WikiText load(WikiText wikiText) {
        return new WikiTextLoader(AppProperties.getInstance(), ChronicaApplication.getInstance().getDatabaseFunctions(),
                WikiTextLoader.ViewerType.TEXTVIEWER, activity.getResources(), OptionHandler.getTextviewerOptions())
                .loadWikiText(wikiText);
    }

    @Test
    public void aWikiArticleIsSplitIntoSectionsEachReadAndTurnedIntoHtmlWhenShown() {
        // Switches the sample content online so the loader fetches the article from the wiki, not
        // from the content.
        SampleContent.online();
        WikiText article = load(new WikiText(new WikipediaEntity("French_Revolution", "French_Revolution", null)));

        List<String> names = new ArrayList<>();
        for (WikiSection section : article.getWikisections()) names.add(section.getSectionName());
        // The introduction is the unnamed first section, and the subsections 1789 and Republic are
        // listed as entries of their own after Course.
        assertEquals(List.of("", "Causes", "Course", "1789", "Republic"), names);
        String intro = article.getSection(0).getFormattedText();
        assertTrue(intro.contains("<b>French Revolution</b> was a period"));
        assertFalse("templates are dropped", intro.contains("Short description"));
        assertTrue(intro.contains("<a href=\"wikipedia:Estates General of 1789\">Estates General of 1789</a>"));
        // Index 2 is Course; after the first load every section but the introduction still has
        // empty wikitext.
        assertEquals("not read before it is shown", "", article.getSection(2).getWikitext());

        // Selecting section 2 and loading again reads Course; its HTML holds its own heading as H2
        // and its subsections as H3.
        article.setSelectedSectionIndex(2);
        String course = load(article).getSection(2).getFormattedText();
        assertTrue(course.contains("<H2> Course </H2>"));
        assertTrue("a section brings its subsections", course.contains("<H3> 1789 </H3>") && course.contains("<H3> Republic </H3>"));
        assertTrue(course.contains("<br> 17 June: the Third Estate declares itself the <a href=\"wikipedia:National Assembly (French Revolution)\">National Assembly</a>."));
        // A link whose target is an event of the content gets the chronica: scheme, where other
        // links get wikipedia:.
        assertTrue("an event of the content", course.contains("<a href=\"chronica:Storming of the Bastille\">Storming of the Bastille</a>"));
        // Loading Course leaves Causes, at index 1, unread.
        assertEquals("", article.getSection(1).getWikitext());
    }

    @Test
    public void aLinkWithShownTextWhoseTargetIsAnEventOfTheContentLinksToItsArticle() {
        // A piped link: the target before the bar, not the shown text, is matched against the
        // index events and kept as the image wiki id.
        TextLink link = WikiTextFunctions.getLinksFromText("the fall of [[Storming of the Bastille|the Bastille]]",
                HistoryData.getIndexEvents()).get(0);
        assertTrue(link.isbChronicaArticelvorhanden());
        assertEquals("Storming of the Bastille", link.getImageWikiId());
    }

    @Test
    public void anArticleThatIsMissingHasNoText() {
        // Offline, a phase of the content that has no text loads as empty.
        assertTrue(load(new WikiText(HistoryData.getPhase("Age of Enlightenment"))).isEmpty());

        SampleContent.online();
        // Online, a title the wiki does not have still gives one section, the introduction, with
        // empty HTML.
        WikiText online = load(new WikiText(new WikipediaEntity("No such article", "No such article", null)));
        assertEquals("the introduction's place only", 1, online.sectionSize());
        assertEquals("", online.getSection(0).getFormattedText());
    }

    @Test
    public void aYearsSummaryComesFromItsSummaryEventsAndTheDemoMasksEntitiesOutOfItsRange() {
        // The event 1789 is a year; its text is built from summary events under headings such as
        // Events and Births, with chronica: links to events of the content.
        WikiText year = load(new WikiText(HistoryData.getEvent("1789")));
        String summary = year.getSection(0).getFormattedText();
        assertTrue(summary.contains("<H3>Events</H3><br>George Washington takes office"));
        assertTrue(summary.contains("<a href=\"chronica:Storming of the Bastille\">"));
        assertTrue(summary.contains("<H3>Births</H3><br>James Fenimore Cooper"));

        // An event outside the demo's range loads as demo text: its title is masked with question
        // marks, and it still has more than one section.
        WikiText demo = load(new WikiText(HistoryData.getEvent("Congress of Vienna")));
        assertTrue(demo.isDemoText());
        assertEquals("???????? ?? ??????", demo.getTitle());
        assertTrue(demo.sectionSize() > 1);
        // (?s) lets .* cross line breaks, so this matches five question marks in a row anywhere in
        // the introduction.
        assertTrue(demo.getSection(0).getFormattedText().matches("(?s).*\\?{5}.*"));
    }
}
