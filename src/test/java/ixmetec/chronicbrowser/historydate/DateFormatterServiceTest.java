/*
 * Checks the labels of a DateFormatterService built for English. The calls show that the language
 * passed with each call decides whether the month or the day comes first. A zero day leaves the
 * day out, and the era marker is added only for early years.
 */
package ixmetec.chronicbrowser.historydate;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateFormatterServiceTest {

    private final DateFormatterService english =
            new DateFormatterService(RuntimeEnvironment.getApplication(), "en");

    @Test
    public void englishPutsTheMonthBeforeTheDay() {
        assertEquals("Mar 15 44 BC", english.getDateLabelShortMonth(HistoryDate.from(-44, 3, 15), "en"));
        assertEquals("15 Mar 44 BC", english.getDateLabelShortMonth(HistoryDate.from(-44, 3, 15), "de"));
        // Day 0 means no day, so only the month and year are printed.
        assertEquals("Jul 1789", english.getDateLabelShortMonth(HistoryDate.from(1789, 7, 0), "en"));
    }

    @Test
    public void eraMarkerOnlyBefore300() {
        // 250 gets "AD" while 1500 gets none; negative years get "BC".
        assertEquals("250 AD", english.getYearStringWithBc(250));
        assertEquals("1500", english.getYearStringWithBc(1500));
        assertEquals("12 BC", english.getYearStringWithBc(-12));
    }
}
