package ixmetec.chronicbrowser.wikifetching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    public void aMissingArticleHasNoSectionsAndNoText() {
        assertTrue(new WikiFunctions("en").getSections("No such article").isEmpty());
        assertEquals("", WikiFunctions.getArticle("No such article", 0));
        // an article of another language's wiki is missing too
        assertTrue(new WikiFunctions("de").getSections("Isaac Newton").isEmpty());
    }
}
