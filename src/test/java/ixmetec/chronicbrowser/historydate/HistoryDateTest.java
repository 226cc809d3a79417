/*
 * Unit tests of HistoryDate's value rules, run without Android. Dates missing a month or day
 * compare as 1 January, and months and days out of range are clamped. A day id converts back to
 * the same date. Dates round down to DateStep units and step by them, and years cross from BC to
 * AD with no year zero.
 */
package ixmetec.chronicbrowser.historydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HistoryDateTest {

    @Test
    public void unspecifiedMonthAndDayEqualFirstOfJanuaryAndOrderByDay() {
        // new HistoryDate(1200) sets only the year, yet it equals 1 January 1200.
        assertEquals(HistoryDate.from(1200, 1, 1), new HistoryDate(1200));
        assertTrue(HistoryDate.from(1700, 3, 2).isGreaterThen(HistoryDate.from(1700, 3, 1)));
        assertTrue(HistoryDate.from(-44, 3, 15).isLessThen(HistoryDate.from(1, 1, 1)));
    }

    @Test
    public void constructorClampsMonthAndDay() {
        // Month 14 becomes 12 and day 40 becomes 31.
        HistoryDate date = new HistoryDate(1750, 14, 40);
        assertEquals(12, date.getMonth());
        assertEquals(31, date.getDay());
    }

    @Test
    public void dayIdRoundTrip() {
        HistoryDate date = HistoryDate.from(1789, 7, 14);
        assertEquals(date, HistoryDate.getHistoryDateFromDayId(date.getDayId()));
    }

    @Test
    public void stepsRoundAndAddByYearsOrMonths() {
        // 1234 on a fifty-year step gives 1200, so rounding goes down to a multiple of the step.
        assertEquals(1200, HistoryDate.from(1234, 5, 6).roundedDate(DateStep.YEARS_50).getYear());
        // Likewise month 6 on a four-month step rounds down to 4.
        assertEquals(4, HistoryDate.from(1750, 6, 1).roundedDate(DateStep.MONTH_4).getMonth());

        HistoryDate date = HistoryDate.from(1700, 11, 1);
        // November plus four months wraps into March of the next year.
        date.add(DateStep.MONTH_4);
        assertEquals(1701, date.getYear());
        assertEquals(3, date.getMonth());

        // YEARS_100 adds a hundred years and keeps the month: 1701 becomes 1801.
        date.add(DateStep.YEARS_100);
        assertEquals(1801, date.getYear());

        HistoryDate monthOnly = HistoryDate.from(1750, 5, 0);
        // addMonth on a date whose day is 0 moves only the month, from 5 to 6.
        monthOnly.addMonth();
        assertEquals(6, monthOnly.getMonth());
    }

    @Test
    public void yearsAddAcrossTheEra() {
        HistoryDate date = HistoryDate.from(-10, 1, 1);
        // -10 plus 20 lands on 11 because year 0 is skipped: ten steps reach 1, and ten more reach
        // 11.
        date.addYears(20);
        assertEquals(11, date.getYear());
    }
}
