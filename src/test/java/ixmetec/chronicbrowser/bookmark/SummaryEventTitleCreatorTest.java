/*
 * Checks that createTitle keeps at most the given number of words and adds " ..." when it cuts. It
 * also turns runs of spaces and newlines into single spaces and drops the whitespace at either
 * end.
 */
package ixmetec.chronicbrowser.bookmark;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SummaryEventTitleCreatorTest {

    @Test
    public void longTextsAreCutAfterTheWordLimit() {
        assertEquals("The Estates-General meet ...",
                SummaryEventTitleCreator.createTitle("The Estates-General meet at Versailles", 3));
        assertEquals("Storming of the Bastille",
                SummaryEventTitleCreator.createTitle("  Storming of\nthe   Bastille ", 10));
    }
}
