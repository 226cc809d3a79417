package ixmetec.chronicbrowser.wikifetching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WikiFunctionsTest {

    @BeforeClass
    public static void startWiki() throws Exception {
        WikiStandIn.start();
    }

    @AfterClass
    public static void stopWiki() {
        WikiStandIn.stop();
    }

    @Test
    public void readsTheSectionsAndTheWikitextOfASection() throws Exception {
        WikiFunctions wikiFunctions = new WikiFunctions("EN");
        List<Wikisection> sections = wikiFunctions.getSections("Isaac_Newton");

        assertEquals(4, sections.size());
        Wikisection plague = sections.get(1);
        assertEquals("Plague years", plague.getTitle());
        assertEquals(3, plague.getLevel());
        assertEquals(2, plague.getTocLevel());
        assertEquals(2, plague.getSectionNumber());
        assertEquals("Plague_years", plague.getsAnchor());

        // a section brings its subsections along; section 0 is the text above the first heading
        String earlyLife = wikiFunctions.getSectionWikiText("Isaac Newton", 1);
        assertTrue(earlyLife.startsWith("== Early life =="));
        assertTrue(earlyLife.contains("* the [[calculus]];"));
        assertTrue(earlyLife.endsWith("gravitation]]."));
        assertTrue(WikiFunctions.getArticle("Isaac_Newton", 0).contains("'''Sir Isaac Newton'''"));
    }

    @Test
    public void aMissingArticleHasNoSectionsAndNoText() {
        assertTrue(new WikiFunctions("en").getSections("No such article").isEmpty());
        assertEquals("", WikiFunctions.getArticle("No such article", 0));
        // an article of another language's wiki is missing too
        assertTrue(new WikiFunctions("de").getSections("Isaac Newton").isEmpty());
    }
}
