/*
 * Builds localized date labels from HistoryDate values, using era suffixes and short month names
 * loaded from string resources whose names end in the language code. setLanguage reloads all of
 * these, so labels follow the last language set, while the lang argument of the label methods only
 * picks between English order (month before day) and day-first order. A day or month of 0 means
 * unknown and is left out of the label.
 */
package ixmetec.chronicbrowser.historydate;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.helpers.ResourceHelper;

public class DateFormatterService {

    private String bc;
    private String ad;
    /**
     * Index 0 holds an empty placeholder, so month numbers 1 to 12 index this list directly.
     */
    private List<String> monthNames;
    private Context context;

    public String getBc() {
        return bc;
    }

    public String getAd() {
        return ad;
    }

    /**
     * The context must be stored before setLanguage, because every resource lookup goes through
     * it.
     */
    public DateFormatterService(Context ctx, String lang) {
        this.context = ctx;
        setLanguage(lang);
    }

    public void setLanguage(String lang){
        bc = ResourceHelper.getStringResourceByName(context, "bc_" + lang);
        ad = ResourceHelper.getStringResourceByName(context, "ad_" + lang);
        monthNames = new ArrayList<>();
        initMonthes(context, lang);
    }

    /**
     * English gives month, day, year and other languages give day, month, year. Both drop the day
     * when it is 0 and drop the day and month when both are 0, and the year always carries its era
     * suffix from getYearStringWithBc.
     */
    public String getDateLabelShortMonth(HistoryDate hd, String lang) {
        String retVal = "";

        if (lang.equals("en")) {
            if (hd.getDay() == 0 && hd.getMonth() == 0) {
                retVal = getYearStringWithBc(hd) ;
            } else if (hd.getDay() == 0) {
                retVal = getMonthShort(hd) + " " + getYearStringWithBc(hd);
            } else {
                retVal = getMonthShort(hd) + " " + hd.getDay() + " " + getYearStringWithBc(hd);
            }
        } else {
            if (hd.getDay() == 0 && hd.getMonth() == 0) {
                retVal = getYearStringWithBc(hd);
            } else if (hd.getDay() == 0) {
                retVal = getMonthShort(hd) + " " + getYearStringWithBc(hd) ;
            } else {
                retVal = hd.getDay() + " " + getMonthShort(hd) + " " + getYearStringWithBc(hd) ;
            }
        }

        return retVal;
    }

    /**
     * Returns month and day of the date without the year.
     */
    public String getMonthDayOnly(HistoryDate hd, String lang) {
        String retstring = "";

        if (hd == null)
            return retstring;

        if (lang.equals("en")) {
            // In English the result is empty unless the day is above 1 or the month is positive. A
            // day without a month then yields only a trailing space plus the day, since
            // getMonthShort returns "" for month 0.
            if (hd.getDay()  > 1 || hd.getMonth() > 0 ){

                if (hd.getDay() == 0) {
                    retstring = getMonthShort(hd);
                } else {
                    retstring = getMonthShort(hd) + " " + hd.getDay();
                }
            } else {
                return "";
            }
        } else {
            // The non-English branch returns early in every case instead of falling through to
            // retstring.
            if (hd.getDay()  <= 0
                    && hd.getMonth() <= 0 ){
                return "";
            }
            if (hd.getDay() == 0) {
                return getMonthShort(hd);
            }
            return hd.getDay() + " " + getMonthShort(hd) ;
        }
        return retstring;
    }

    /**
     * Gives a numeric day-month-year label in which a BC year shows as positive followed by the bc
     * suffix. Example: day 15, month 3, year -44 gives "15-3-44 " plus bc. A month of 0 also
     * suppresses the day.
     */
    public String getDateLabelShort(HistoryDate date) {
        if (date == null)
            return "";

        final int year = date.getYear();
        String tmp = "";
        boolean bbc = false;
        if (year < 0) {
            tmp = tmp + year * -1;
            bbc = true;
        } else
            tmp = tmp + year;

        final int month = date.getMonth();

        if (month != 0) {
            tmp = month + "-" + tmp;
            final int day = date.getDay();
            if (day != 0) {
                tmp = day + "-" + tmp;
            }
        }

        if (bbc) {
            tmp += " ";
            tmp += bc;
        }

        return tmp;
    }

    public String getDateString(HistoryDate dateofHistory) {
        if (dateofHistory == null)
            return "";

        return getDateString(String.valueOf(dateofHistory.getDay()),
                String.valueOf(dateofHistory.getMonth()),
                String.valueOf(dateofHistory.getYear()));
    }

    /**
     * Each part is taken from strings. The day gets a trailing dot, a numeric month becomes its
     * short name padded with spaces, a non-numeric month is kept with a dot, and a non-numeric
     * year is dropped. Example: "5", "3", "-44" gives "5." then " <month 3> " then "44 " plus bc.
     * Positive years keep their original string.
     */
    public String getDateString(String day, String month, String year) {
        String s1 = "";
        String s = "";

        if ((day.equals("")) || (day.equals("0")))
            s1 = "";
        else
            s1 = day + ".";

        if ((month.equals("")) || (month.equals("0")))
            s = "";
        else if (HBFunctions.isNumeric(month))
            s = " " + getMonthShort(Integer.parseInt(month)) + " ";
        else
            s = month + ".";

        if (HBFunctions.isNumeric(year)) {
            int j = Integer.parseInt(year);
            if (j < 0) {
                j *= -1;
                year = j + " " + bc;
            }
        } else {
            year = "";
        }
        return s1 + s + year;
    }

    public String getYearStringWithBc(HistoryDate dateofHistory) {
        if (dateofHistory == null)
            return "";

        return getYearStringWithBc(dateofHistory.getYear());

    }

    /**
     * trim removes the trailing space when getBcOnly returns "". Year 1500 gives "1500", 200 gives
     * "200" plus ad, and -44 gives "44" plus bc.
     */
    public String getYearStringWithBc(int year) {
        int iYear = Math.abs(year);
        String sYear = iYear + " ";
        sYear += getBcOnly(year);

        return sYear.trim();
    }

    /**
     * Only years 0 to 299 get the ad suffix, so later years have no suffix at all.
     */
    public String getBcOnly(int year) {
        if (year < 0)
            return bc;
        else if (year == 0)
            return ad;
        else if (year < 300)
            return ad;
        return "";
    }

    /**
     * The resource is split on semicolons, and an empty first entry is added so the list index
     * matches the month number.
     */
    public void initMonthes(Context context, String langu) {
        monthNames.clear();
        String monthresource;

        monthresource = ResourceHelper.getStringResourceByName(context, "monthshort_"
                + langu);
        StringTokenizer st = new StringTokenizer(monthresource, ";");
        monthNames.add("");
        while (st.hasMoreElements()) {
            monthNames.add(st.nextToken());
        }
    }

    public String getMonthShort(int m) {
        if (m == 0)
            return "";
        // A month beyond the loaded names makes ArrayList.get throw IndexOutOfBoundsException.
        return monthNames.get(m);
    }

    public String getMonthShort(HistoryDate hd) {
        if (hd == null)
            return "";
        return getMonthShort(hd.getMonth());
    }

}
